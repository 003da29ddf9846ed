/*
 * Draws a non-modal header strip across the top of its parent screen: a header texture stretched
 * over the panel, a title centred on it, and, only when a callback is given, a back button whose
 * click passes this panel to that callback. screenResized lays out the panel and the button from
 * the current scale, and setScale reruns it at once. paint draws the texture and paintText draws
 * the title, and both read that same layout.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogBuilder;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.BitmapFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;

public class HeaderPanel extends Dialog implements TextPainter
{
    private float scale = 1;
    private String title;
    private final BitmapFontHelper.Settings titleFont = Fonts.HEADER_PANEL;
    private Button backButton;

    public HeaderPanel(Container container, String title, final Callback<HeaderPanel> backClickedCallback)
    {
        // The container must be a ContainerScreen; anything else fails the cast with a
        // ClassCastException.
        super(new DialogBuilder().setParent((ContainerScreen)container).setModal(false));

        this.title = title;
        setOverridePositions(true);

        // Without a callback, backButton stays null and screenResized skips laying it out.
        if(backClickedCallback != null)
        {
            backButton = new Button(this, ECAssets.get().backButton, 0.125f);
            backButton.setName("backButton");

            backButton.addClickListener(new ButtonListener()
            {
                @Override
                public boolean clicked(BaseControl control)
                {
                    backClickedCallback.callback(HeaderPanel.this);
                    return true;
                }
            });
        }
    }

    @Override
    public void screenResized()
    {
        super.screenResized();

        // Height is 0.19 of the screen size unit times scale, so scale 0.5 halves the strip. The
        // strip spans the parent's full width with its top on the parent's top edge.
        setHeight(BaseScreen.getSize(0.19f) * scale);
        setWidth(parent.getWidth());
        setTop(parent.getHeight());
        setLeft(0);

        // The back button is inset from the panel's top-left corner by a padding that also shrinks
        // with the scale.
        float viewPortPadding = BaseScreen.getSize(scale * 0.015f);

        if(backButton != null)
        {
            backButton.setSize(scale * 0.135f);
            backButton.setLeft(viewPortPadding);
            backButton.setTop(getHeight() - viewPortPadding);
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        float panelHeight = getHeight();
        float panelBottom = getScreenBottom();
        batch.draw(ECAssets.get().header, getScreenLeft(), panelBottom, getWidth(), panelHeight);

        batch.setColor(Color.WHITE);
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float parentAlpha)
    {
        BitmapFontHelper font = titleFont.set();
        font.multiplyScale(scale);
        GlyphLayout bounds = font.getBounds(title);
        // The y passed is the text's top edge, so (height + textHeight) / 2 above the bottom
        // centres it vertically: height 100 and text 20 put the top at 60, and the text spans 40
        // to 60.
        font.drawText(batch, title, getScreenLeft(), getScreenBottom() + (getHeight() + bounds.height) * 0.5f, getWidth(), Align.center, false, true);
    }

    public void setScale(float scale)
    {
        this.scale = scale;
        screenResized();
    }

    public void setTitle(String title)
    {
        // No relayout is needed, because the width does not depend on the title; the new text
        // shows at the next paintText.
        this.title = title;
    }
}
