/*
 * An Image that also paints one string of stroke-font text centred over itself. The text's
 * multi-line height is measured once when the text is set. paintText uses that height to place the
 * text in the vertical middle, while Image.paint draws the texture.
 */
package com.solvetor.gamebase.controls.visual;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;

public class TextImage extends Image implements TextPainter {
    private StrokeFontHelper.Settings fontSettings;
    private String text;
    private float textHeight;

    public TextImage(Container parent, TextureRegion texture, float width,
                     String text, StrokeFontHelper.Settings fontSettings) {
        super(parent, texture, width);
        setText(text, fontSettings);
    }

    public TextImage(Container parent, TextureRegion texture, float width, float height,
                     String text, StrokeFontHelper.Settings fontSettings) {
        super(parent, texture, width, height);
        setText(text, fontSettings);
    }

    public TextImage(Container parent, TextureRegion texture, String text, StrokeFontHelper.Settings fontSettings) {
        super(parent, texture);
        setText(text, fontSettings);
    }

    private void setText(String text, StrokeFontHelper.Settings fontSettings) {
        this.text = text;
        this.fontSettings = fontSettings;
        // Measured only here, once per construction, so the stored height does not follow later
        // changes to the font settings.
        textHeight = fontSettings.set().getMultiLineBounds(text).height;
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float delta) {
        // The y passed is the bottom plus the text height plus half the spare height; e.g. with a
        // height of 100 and a text height of 30 it is bottom + 65, which sits 35 below the top.
        fontSettings.set().drawText(batch, text, getScreenLeft(),
                getScreenBottom() + textHeight + (getHeight() - textHeight) * 0.5f,
                getWidth(), Align.center, false, true);
    }
}
