/*
 * Builds the screen where a new drawing's canvas layout is chosen. Two paired layout selectors,
 * one for horizontal panels and one for vertical panels, sit below a header with a back action,
 * and an "or" label and arrows are drawn between them. resize places the selectors, the label and
 * the play button for landscape or portrait, and it fills in the label text that the paint methods
 * read. The play button reads both selectors at click time to build DrawingSettings and opens a
 * new drawing. The static pencil-pattern painters are public so other screens can reuse them.
 */
package com.solvetor.exquisitecorpse.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.controls.ECTutorialDialog;
import com.solvetor.exquisitecorpse.controls.HeaderPanel;
import com.solvetor.exquisitecorpse.controls.ImageLayoutSelector;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.exquisitecorpse.tutorial.ECTutorialPage;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.tutorial.Tutorial;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BackgroundScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.string.StringUtils;

public class NewDrawingScreen extends BackgroundScreen
{
   /**
    * Pressing the header's back action returns to the menu; keyDown does the same for the hardware
    * back key.
    */
   private final HeaderPanel headerPanel = new HeaderPanel(this, LanguageManager.getString("Pick_Your_Canvas"), new Callback<HeaderPanel>()
   {
      @Override
      public void callback(HeaderPanel control)
      {
         transitionToScreen(new MenuScreen(ScribbleGame.getGame()));
      }
   });

   private final TextButton playButton = new TextButton(this, Fonts.GREEN_TEXT_BUTTON, ECAssets.get().greenButton, LanguageManager.getString("Lets_Draw!"), 0.23f);
   private final ImageLayoutSelector layoutSelectorHoriz;
   private final ImageLayoutSelector layoutSelectorVert;

   private String orText;

   public NewDrawingScreen(ScribbleGame game)
   {
      super(game);

      // The listener is attached before the selectors are assigned, but it reads those fields only
      // when clicked, which is after the constructor has finished.
      playButton.addClickListener(new ButtonListener()
      {

         @Override
         public boolean clicked(BaseControl control)
         {
            DrawingSettings drawingSettings = new DrawingSettings(
               StringUtils.getUniqueId(),
               Color.WHITE, // Canvas colour
               getExtendDirection(), // Choose extend direction
               Math.max(layoutSelectorHoriz.getSelectedPanelCount(), layoutSelectorVert.getSelectedPanelCount()));

            transitionToScreen(DrawScreen.newDrawing(drawingSettings));

            return true;
         }
      });

      layoutSelectorHoriz = new ImageLayoutSelector(this, ImageLayoutSelector.Orientation.HORIZONTAL);
      layoutSelectorVert = new ImageLayoutSelector(this, ImageLayoutSelector.Orientation.VERTICAL);
      layoutSelectorHoriz.setPairedPanel(layoutSelectorVert);
      layoutSelectorVert.setPairedPanel(layoutSelectorHoriz);

      // The vertical selector starts at one panel, so getExtendDirection returns Bottom until that
      // count drops to zero.
      layoutSelectorVert.setSelectedPanelCount(1);

      clearColor.set(1431611391);

      Tutorial.begin(this, null, "tutorials/new-drawing.json", ECTutorialPage.class, ECTutorialDialog.class, null);
   }

   public static void paintDarkGradientAndPencils(ScribbleSpriteBatch batch)
   {
      paintGradientAndPencils(batch, ECAssets.get().darkGradientOverlay, true, getScreenWidth(), getScreenHeight(), 0.25f);
   }

   public static void paintLightGradientAndPencils(ScribbleSpriteBatch batch)
   {
      paintGradientAndPencils(batch, ECAssets.get().lightBlueBackground, false, getScreenWidth(), getScreenHeight(), 0.50f);
   }

   /**
    * The pencil region is shared, so it is first flipped by its current flip flags, which clears
    * them because TextureRegion.flip toggles. The pencils are then tiled in rows with a constant
    * spacing. With a 100×40 pencil, xIncrement is 200 and yIncrement is 60. y starts at −60, so a
    * partial row covers the bottom edge. Each row mirrors the pencil horizontally, and every other
    * row starts half a step (100) to the right. A light gradient is drawn underneath as a
    * backdrop, and a dark one is drawn on top as an overlay.
    */
   private static void paintGradientAndPencils(ScribbleSpriteBatch batch, TextureRegion gradient, boolean overlay, float width, float height, float opacity)
   {
      if(gradient != null && !overlay)
         batch.draw(gradient,  0, 0, width, height);

      TextureRegion pencil = ECAssets.get().pencil;
      boolean flipY = pencil.isFlipY();
      boolean flipX = pencil.isFlipX();

      pencil.flip(flipX, flipY);
      float pencilWidth = getPixelSizeFromTextureSize(pencil.getRegionWidth());
      float pencilHeight = getPixelSizeFromTextureSize(pencil.getRegionHeight());

      float xIncrement = pencilWidth * 2;
      float yIncrement = pencilHeight * 1.5f;

      float y = 0;
      int yRepeat = (int)(y / yIncrement) + 1;
      y -= (yRepeat * yIncrement);

      flipY = yRepeat % 2 == 0;
      pencil.flip(flipY, false);
      // Every channel, alpha included, is set to the opacity, which dims the pencils. The colour
      // is reset to white afterwards so that later draws are not tinted.
      batch.setColor(opacity, opacity, opacity, opacity);

      // Tile pencils over the screen, shifting every other row by half a step
      float x = 0;
      while(y < height)
      {
         while(x < width)
         {
            batch.draw(pencil, x, y, pencilWidth, pencilHeight);
            x += xIncrement;
         }

         pencil.flip(true, false);
         y += yIncrement;
         flipY = !flipY;

         if(flipY)
            x = xIncrement * 0.5f;
         else
            x = 0;
      }

      batch.setColor(Color.WHITE);
      if(gradient != null && overlay)
         batch.draw(gradient,  0, 0, width, height);
   }

   /**
    * Any vertical-panel selection extends the drawing downward. Otherwise it extends to the right.
    */
   private DrawingSettings.ExtendDirection getExtendDirection()
   {
      if(layoutSelectorVert.getSelectedPanelCount() > 0)
         return DrawingSettings.ExtendDirection.Bottom;
      else
         return DrawingSettings.ExtendDirection.Right;
   }

   @Override
   protected boolean update(float delta)
   {
      return super.update(delta);
   }

   @Override
   public void resize(int width, int height)
   {
      super.resize(width, height);

      float gap = getSize(0.015f);

      orText = LanguageManager.getString("OR");
      GlyphLayout glyphLayout = Fonts.OR_FONT.set().getBounds(orText);
      float orWidth = glyphLayout.width;

      if(isLandscape())
      {
         // The button shrinks as the screen gets closer to square. At 1920×1080, 1.5 − 0.5625
         // gives 0.9375. At 4:3 the value clamps to 0.75.
         float buttonScale = MathUtils.clamp(1.5f - ((float) getScreenHeight() / getScreenWidth()), 0.75f, 1.0f);
         playButton.setWidth(getSize(0.52f) * buttonScale);
         playButton.setHeight(getSize(0.16f) * buttonScale);
         playButton.setTextScale(buttonScale);

         // At the minimum scale there is no room for the button in the row, so it moves to the
         // bottom-right corner instead.
         boolean verticalAlignPlay = buttonScale > 0.75f;

         float buttonPanelHeight = headerPanel.getBottom();

         layoutSelectorVert.setHeight(Math.min(getWidth() * (verticalAlignPlay ? 0.4f :  0.5f), buttonPanelHeight * 0.9f));
         // The horizontal selector's width matches the vertical selector's height, so the two
         // selectors share one size.
         layoutSelectorHoriz.setWidth(layoutSelectorVert.getHeight());

         float totalWidth = (verticalAlignPlay ? playButton.getWidth() : 0) + orWidth + layoutSelectorVert.getWidth() + layoutSelectorHoriz.getWidth();

         float otherGaps = getWidth() - totalWidth;
         // The width left over after the items is split into five equal gaps. One gap goes before
         // the vertical selector, two go around the "or" label, one goes after the horizontal
         // selector, and one goes at the right edge.
         float newGap = otherGaps / 5f;

         layoutSelectorVert.setLeft(newGap);
         layoutSelectorVert.setBottom((buttonPanelHeight - layoutSelectorVert.getHeight()) * 0.5f);

         layoutSelectorHoriz.setLeft(layoutSelectorVert.getRight() + orWidth + newGap * 2);
         layoutSelectorHoriz.setBottom((buttonPanelHeight - layoutSelectorHoriz.getHeight()) * 0.5f);

         if(verticalAlignPlay)
         {
            playButton.setLeft(layoutSelectorHoriz.getRight() + newGap);
            playButton.setBottom((buttonPanelHeight - playButton.getHeight()) * 0.5f);
         }
         else
         {
            playButton.setRight(getWidth() - gap);
            playButton.setBottom(gap);
         }
      }
      else
      {
         float buttonScale = MathUtils.clamp(1.5f - ((float) getScreenWidth() / getScreenHeight()), 0.75f, 1.0f);
         playButton.setWidth(getSize(0.52f) * buttonScale);
         playButton.setHeight(getSize(0.16f) * buttonScale);
         playButton.setTextScale(buttonScale);

         // In portrait the selectors are limited to half the height below the header, so the play
         // button still fits.
         layoutSelectorHoriz.setWidth(Math.min(getWidth() * 0.9f, headerPanel.getBottom() * 0.5f));
         layoutSelectorVert.setHeight(layoutSelectorHoriz.getWidth());

         float totalHeight = playButton.getHeight() +
                             layoutSelectorVert.getHeight() +
                             layoutSelectorHoriz.getHeight();
         // The height left below the header is split into five gaps. Two of them go between the
         // selectors to leave room for the "or" label.
         float newGap = (headerPanel.getBottom() - totalHeight) / 5f;

         layoutSelectorHoriz.setTop(headerPanel.getBottom() - newGap);
         layoutSelectorHoriz.setRelativeX(0.5f);

         // getScreenBottom is used to chain each control below the one placed just before it.
         layoutSelectorVert.setTop(layoutSelectorHoriz.getScreenBottom() - newGap * 2);
         layoutSelectorVert.setRelativeX(0.5f);

         playButton.setTop(layoutSelectorVert.getScreenBottom() - newGap);
         playButton.setRelativeX(0.5f);
      }
   }

   @Override
   public void paint(ScribbleSpriteBatch batch, float delta)
   {
      super.paint(batch, delta);
   }

   @Override
   protected void paintBackground(ScribbleSpriteBatch batch)
   {
      super.paintBackground(batch);
      paintDarkGradientAndPencils(batch);

      PaintOr(batch);
      paintArrows(batch);
   }

   @Override
   protected String getScreenName()
   {
      return null;
   }

   @Override
   public boolean keyDown(int keyCode)
   {
      // An open dialog (a tutorial page) takes the key first; otherwise Back leaves as the header's back button does.
      if (super.keyDown(keyCode)) return true;
      if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT)
      {
         transitionToScreen(new MenuScreen(ScribbleGame.getGame()));
         return true;
      }
      return false;
   }

   /**
    * Each arrow is a quarter of the horizontal selector's width, and its height keeps the
    * texture's aspect ratio. The first arrow is rotated −90° about its corner at the vertical
    * selector's top-right edge. The second is drawn unrotated just below the horizontal selector's
    * left edge.
    */
   private void paintArrows(ScribbleSpriteBatch batch)
   {
      float arrowWidth = layoutSelectorHoriz.getWidth() * 0.25f;
      float arrowHeight = getScaledHeight(arrowWidth, ECAssets.get().arrow);

      batch.draw(ECAssets.get().arrow,
         layoutSelectorVert.getRight() + arrowHeight * 0.1f, layoutSelectorVert.getTop(),
         0, 0, arrowWidth, arrowHeight,
         1, 1, -90);

      batch.draw(ECAssets.get().arrow,
         layoutSelectorHoriz.getLeft(), layoutSelectorHoriz.getBottom() - arrowHeight * 1.1f,
         0, 0, arrowWidth, arrowHeight,
         1, 1, 0);
   }

   /**
    * orText is set in resize, so resize must run before this method paints.
    */
   private void PaintOr(ScribbleSpriteBatch batch)
   {
      StrokeFontHelper orFont = Fonts.OR_FONT.set();
      GlyphLayout glyphLayout = orFont.getBounds(orText);

      if(isLandscape())
      {
         orFont.multiplyScale(1.0f);
         orFont.drawText(batch, orText,
            layoutSelectorVert.getRight(),
             (headerPanel.getBottom() - glyphLayout.height) * 0.50f + glyphLayout.height,
            layoutSelectorHoriz.getLeft() - layoutSelectorVert.getRight(), Align.center, false, false);
      }
      else
      {
         float verticalSpaceToOr = layoutSelectorHoriz.getScreenBottom() - layoutSelectorVert.getScreenTop();
         // In portrait the label scales with the horizontal selector's share of the screen width.
         orFont.multiplyScale(layoutSelectorHoriz.getWidth() / getWidth() * 1.3f);
         orFont.drawText(batch, orText, 0, layoutSelectorHoriz.getScreenBottom() -
                                           (verticalSpaceToOr - glyphLayout.height) * 0.45f, getWidth(), Align.center, false, false);
      }
   }
}
