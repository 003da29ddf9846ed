/*
 * A two-state toggle between outline mode (state true) and colour-in mode (state false). On each
 * resize it picks wide textures with labels drawn over them when the control is more than four
 * times as wide as it is tall, and compact icon textures otherwise. paintText draws the two
 * localised labels only in the wide form, one in each half, and dims whichever one does not match
 * the current state.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.ToggleButton;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;

public class OutlineToggleButton extends ToggleButton implements TextPainter
{
    String outlineText = LanguageManager.getString("Outline");
    private boolean useTextButton;
    String colourInText = LanguageManager.getString("Colour_in");


    public OutlineToggleButton(Container parent)
    {
        super(parent, ECAssets.get().greenButton, ECAssets.get().blueButton, 0.125f);
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        // downScale is forced back to 1 before every draw, so the inherited paint always draws at
        // full size.
        downScale = 1;
        super.paint(batch, parentAlpha);
    }

    @Override
    public void screenResized()
    {
        super.screenResized();

        // A zero height makes this float ratio infinite, which also picks the text form.
        useTextButton = getWidth() / getHeight() > 4;

        if(useTextButton)
        {
            // Index 1 holds the texture for state true (outline) and index 0 the texture for state
            // false (colour in), in both forms.
            textures[1] = ECAssets.get().toggleOutline;
            textures[0] = ECAssets.get().toggleColourIn;
        }
        else
        {
            textures[1] = ECAssets.get().toggleOutlineIcon;
            textures[0] = ECAssets.get().toggleColourInIcon;
        }

        setState(getState());
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float parentAlpha)
    {
        if(!useTextButton) return;

        StrokeFontHelper font = Fonts.OUTLINE_TOGGLE_BUTTON.set();
        String text = outlineText;
        boolean outlineSelected = getState();
        if(outlineSelected && isEnabled())
        {
        }
        else
        {
            // A label is dimmed to grey with a faint stroke and shadow when its mode is not the
            // active one or the button is disabled.
            font.makeGrayscale();
            font.setStrokeColour(0, 0, 0, 0.1f);
            font.setDropShadowColour(0, 0, 0, 0.1f);

        }
        // The label is fitted to 35% of the full width inside its half. Its top sits at textHeight
        // + 0.55 of the leftover height, so height 100 and text 20 give 64, slightly above centre.
        GlyphLayout layout = font.setMaxTextWidth(text, getWidth() * 0.35f);
        font.drawText(batch, text, getScreenLeft(), getScreenBottom() + layout.height + (getHeight() - layout.height) * 0.55f, getWidth() * 0.5f, Align.center, false, false);


        StrokeFontHelper font2 = Fonts.OUTLINE_TOGGLE_BUTTON.set();
        String text2 = colourInText;
        GlyphLayout layout2= font2.setMaxTextWidth(text2, getWidth() * 0.35f);
        boolean colourSelected = !getState();
        if(colourSelected && isEnabled())
        {
        }
        else
        {
            font2.makeGrayscale();
            font2.setStrokeColour(0, 0, 0, 0.1f);
            font2.setDropShadowColour(0, 0, 0, 0.1f);

        }
        // The colour-in label takes the right half, starting at the midpoint.
        font2.drawText(batch, text2, getScreenLeft() + getWidth() * 0.5f, getScreenBottom() + layout2.height + (getHeight() - layout2.height) * 0.55f, getWidth() * 0.5f, Align.center, false, false);
    }
}
