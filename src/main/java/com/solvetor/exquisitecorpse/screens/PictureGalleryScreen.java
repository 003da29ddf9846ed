/*
 * Pages horizontally through the user's completed pictures, one page per picture, over a
 * background built from mirrored strips of one texture. The requested image opens first; if it is
 * not in the completed list, it is inserted as the first page. pageChanged records the swipe
 * direction, resets the zoom and frees resources from pictures far from the current page. paint
 * uses that direction to decide which neighbouring pictures to draw. Tapping the current picture
 * toggles an animated zoom, and buttons return to the overview or share the current picture's
 * pixmap.
 */
package com.solvetor.exquisitecorpse.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.controls.GalleryImagePicture;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.positioning.WobblyNumberCos;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.PagedScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.gdx.GdxUtils;

public class PictureGalleryScreen extends PagedScreen
{
   private final TextureRegion backgroundTexture = ECAssets.get().galleryBackground;

   private Array<GalleryImagePicture> imagePixmaps;

   /**
    * Animated scale that paint passes to setCamera; 1.0 means no zoom.
    */
   private final WobblyNumberCos pictureScale = new WobblyNumberCos(0, 1.0f);
   private boolean showFullScreen;
   int lastPageIndex;
   boolean swipingRight = true;
   private float backgroundWidth;
   private float lastXOffset;

   private final Callback<GalleryImagePicture> imageClicked = new Callback<GalleryImagePicture>()
   {
      @Override
      public void callback(GalleryImagePicture control)
      {
         // Pictures on other pages can receive the click too, so only the current page's picture
         // toggles the zoom.
         if(imagePixmaps.get(getCurrentPageIndex()) != control)
            return;

         showFullScreen = !showFullScreen;
         setZoom();
      }
   };
   private final Button backButton;
   private final Button shareButton;

   public PictureGalleryScreen(String imageId)
   {
      super(ScribbleGame.getGame());

      // The background width must be known before the pictures are set up, because the starting
      // xOffset is a multiple of it.
      backgroundWidth = getBackgroundWidth();

      setUpCompletedImagesArray(imageId);

      setPageY(false);
      scrollY = false;
      setPageX(true);

      backButton = new Button(this, ECAssets.get().backButton, 0.125f);
      backButton.addClickListener(new ButtonListener()
      {
         @Override
         public boolean clicked(BaseControl control)
         {
            transitionToScreen(new GalleryOverviewScreen());
            return true;
         }
      });
      backButton.useRelativePosition = false;

      shareButton = new Button(this, ECAssets.get().getShareButtonRound(), 0.125f);
      shareButton.addClickListener(new ButtonListener()
      {
         @Override
         public boolean clicked(BaseControl control)
         {
            doShareImage();
            return true;
         }
      });
      // The share button is shown only on the platforms this check lists.
      shareButton.setVisible(GdxUtils.isAndroid() || GdxUtils.isDebugOrDesktop() || GdxUtils.isIos());

      shareButton.useRelativePosition = false;

      pictureScale.setCurrentValue(1.0f);
      registerUpdatable(pictureScale);
   }

   private float getBackgroundWidth()
   {
      // The background texture's width when scaled to the screen height, capped at 1.25 times the
      // screen width. Each page is this wide.
      return Math.min(BaseScreen.getScaledWidth(getHeight(), backgroundTexture), BaseScreen.getScreenWidth() * 1.25f);
   }

   private void setZoom()
   {
      GalleryImagePicture pictureData = imagePixmaps.get(getCurrentPageIndex());

      // The zoom is the larger size ratio between the picture and the screen. An 800×600 picture
      // on a 1600×900 screen gives 0.5 and 0.667, so 0.667 is used. A zero or negative ratio falls
      // back to 1.
      float ratioY = pictureData.getPictureHeight() / getHeight();
      float ratioX = pictureData.getPictureWidth() / getWidth();

      float zoom = Math.max(ratioX, ratioY);
      if(zoom <= 0)
      {
         zoom = 1.0f;
      }

      pictureScale.setTargetValue(showFullScreen ? zoom : 1.0f, 0.25f, 0);
   }

   @Override
   protected void pageChanged()
   {
      // A move to the same or a higher index counts as a swipe to the right, which paint uses to
      // choose neighbours.
      swipingRight = getCurrentPageIndex() >= lastPageIndex;
      lastPageIndex = getCurrentPageIndex();
      setZoom();

      ExquisiteCorpseGame.showAdvert();

      // Pictures more than 12 pages away are fully disposed, and those 7 to 12 pages away are
      // disposed without their textures. With the current page at 20, pages 0–7 and 33 onward are
      // fully freed, 8–13 and 27–32 are partly freed, and 14–26 are untouched.
      for(int i = 0; i < imagePixmaps.size; i++)
      {
         if(i  < getCurrentPageIndex() - 12 ||
            i  > getCurrentPageIndex() + 12)
         {
            imagePixmaps.get(i).dispose(true);
         }
         else
         {
            if(i  < getCurrentPageIndex() - 6 ||
               i  > getCurrentPageIndex() + 6)
               imagePixmaps.get(i).dispose(false);
         }
      }
   }

   private void setUpCompletedImagesArray(String newImageName)
   {
      // Images the local data marks as ignored are excluded from the list.
      Array<String> completedImages = ExquisiteCorpseGame.getUserManager().getMe().getCompletedImages(LocalData.get().getIgnoredImageIds());

      imagePixmaps = new Array<GalleryImagePicture>(completedImages.size);

      int newIndex = -1;
      for(int i = 0; i < completedImages.size; i++)
      {
         String image = completedImages.get(i);
         if(image.equals(newImageName))
             newIndex = i;
         GalleryImagePicture picture = new GalleryImagePicture(image, this, i, imageClicked);
         imagePixmaps.add(picture);
      }

      if(newIndex == -1)
      {
         GalleryImagePicture picture = new GalleryImagePicture(newImageName, this, 0, imageClicked);
         imagePixmaps.insert(0, picture);
         // Inserting at the front shifts every picture, so their stored indexes are renumbered.
         resetIndexes();
         newIndex = 0;
      }

      setNumberOfPages(imagePixmaps.size);
      setCurrentPageIndex(newIndex);

      // The offset is set so the opening page shows directly, without sliding.
      xOffset = backgroundWidth * newIndex;
   }

   private void resetIndexes()
   {
      for(int i = 0; i < imagePixmaps.size; i ++)
      {
         imagePixmaps.get(i).setIndex(i);
      }
   }

   @Override
   public float getPageWidth()
   {
      return backgroundWidth;
   }

   @Override
   protected String getScreenName()
   {
      return null;
   }

   private void doShareImage()
   {
      Pixmap pixmap = getCurrentImagePixmap();
      // Nothing is shared while the current picture has no pixmap.
      if(pixmap != null)
         DeviceSpecific.get().shareImage(pixmap, LanguageManager.getString("Lets_Draw!"), LanguageManager.formatString("Picture-created-by", "https://drawing-game.example"));
   }

   private Pixmap getCurrentImagePixmap()
   {
      return imagePixmaps.get(getCurrentPageIndex()).pixmap;
   }

   @Override
   protected boolean checkBounds(float delta)
   {
      return super.checkBounds(delta);
   }

   @Override
   public void hide()
   {
      super.hide();
      // Hiding frees picture resources but keeps textures. dispose frees both.
      disposeGraphicsElements(false);
   }

   private void disposeGraphicsElements(boolean includeTextures)
   {
      for(int i = 0; i < imagePixmaps.size; i++)
      {
         imagePixmaps.get(i).dispose(includeTextures);
      }
   }

   @Override
   public void dispose()
   {
      super.dispose();

      disposeGraphicsElements(true);
   }

   @Override
   public void paint(ScribbleSpriteBatch batch, float delta)
   {
      Gdx.gl20.glClearColor(0, 0, 0, 0);
      Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

      setCamera(batch, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight(), pictureScale.getCurrentValue());

      paintBackground(batch);

      // Paint more pictures when the page is at rest, fewer while sliding
      int numberOfPicturesToPaint = 2;
      // The screen counts as at rest when the offset has moved less than a pixel since the last
      // frame and no fade is running.
      if(Math.abs(xOffset - lastXOffset) < 1 && fade == 0.0f)
         numberOfPicturesToPaint = 6;
      lastXOffset = xOffset;

      int dir = 1;
      if(swipingRight)
         dir = 1;
      else
         dir = -1;

      int currentIndex = getCurrentPageIndex();
      // Pictures are drawn from the current page onward in the swipe direction. paintImageIndex
      // skips indexes outside the list.
      while(numberOfPicturesToPaint-- > 0)
      {
         paintImageIndex(batch, currentIndex);
         currentIndex += dir;
      }

      // Also paint the two pages behind the swipe direction
      for(int i = 1; i <= 2; i++)
         paintImageIndex(batch, getCurrentPageIndex() - dir * i);

      super.paint(batch, delta);
   }

   private void paintImageIndex(ScribbleSpriteBatch batch, int pageIndex)
   {
      if(pageIndex >= 0 && pageIndex < imagePixmaps.size)
      {
         GalleryImagePicture picture = imagePixmaps.get(pageIndex);
         picture.paint(batch, 0.0f);
      }
   }

   @Override
   protected boolean update(float delta)
   {
      super.update(delta);

      // True is returned whatever the superclass update reports.
      return true;
   }

   @Override
   public void resize(int width, int height)
   {
      super.resize(width, height);

      backgroundWidth = getBackgroundWidth();

      backButton.setSize(0.11f);
      backButton.setLeft(visualMargin);
      backButton.setTop(getTop() - visualMargin);

      shareButton.setSize(0.11f);
      shareButton.setRight(getWidth() - visualMargin);
      shareButton.setTop(getTop() - visualMargin);

      // The page width changes on resize, so the offset is realigned to the current page, and any
      // zoom is dropped.
      xOffset = getCurrentPageIndex() * backgroundWidth;
      showFullScreen = false;
      pictureScale.setCurrentValue(1.0f);
   }

   protected void paintBackground(ScribbleSpriteBatch batch)
   {
      backgroundWidth = getBackgroundWidth();

      float currentPageX = getCurrentPageIndex() * backgroundWidth;
      // Strip mirroring alternates with page parity, so each page's strip keeps the same
      // orientation while scrolling.
      boolean flip = getCurrentPageIndex() % 2 == 0;

      float centreOffset = (getWidth() - backgroundWidth) * 0.5f;

      float offset = currentPageX - (xOffset - centreOffset);
      // Steps back from the current page's strip to the first strip that starts at or left of the
      // screen edge, toggling the mirroring with each step.
      while(offset > 0)
      {
         offset -= backgroundWidth;
         flip = !flip;

      }

      // Clears the shared region's flip flags, so only the flip argument of draw decides
      // mirroring.
      backgroundTexture.flip(backgroundTexture.isFlipX(), backgroundTexture.isFlipY());

      float backgroundScale = backgroundTexture.getRegionWidth() / BaseScreen.getScaledWidth(getHeight(), backgroundTexture);
      // Crops equally from both sides when the width is capped. With a 2000-wide region that
      // scales to 1500 at screen height and a 1000-wide screen, the strip is 1250 wide, the scale
      // is 1.333, and the crop is (int)333.3 / 2 = 166 texels per side.
      int xCrop = (int)(backgroundTexture.getRegionWidth() - backgroundWidth * backgroundScale) / 2;

      while(offset < getWidth())
      {
         batch.draw(backgroundTexture.getTexture(),
            offset, 0, backgroundWidth, getHeight(),
            backgroundTexture.getRegionX() + xCrop, backgroundTexture.getRegionY(),
            backgroundTexture.getRegionWidth() - (xCrop * 2), backgroundTexture.getRegionHeight(), flip, false);

         offset += backgroundWidth;
         flip = !flip;
      }
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button)
   {
      return super.touchUp(screenX, screenY, pointer, button);
   }

   @Override
   public boolean keyDown(int keycode)
   {
      switch(keycode)
      {
         case Keys.BACK:
         // The LEFT key also returns to the overview, the same as BACK.
         case Keys.LEFT:
         {
            transitionToScreen(new GalleryOverviewScreen());
            return true;
         }
      }

      return super.keyDown(keycode);
   }
}
