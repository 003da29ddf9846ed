/*
 * Self-typed builder base that holds the close button, the shared button texture and the rate and
 * email images read by GameRatingDialog. Each setter returns B, so chained calls keep the concrete
 * builder type.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class GameRatingDialogBuilderGeneric<B extends GameRatingDialogBuilderGeneric<B>> extends IconDialogBuilderGeneric<B>
{
    protected TextureRegion closeButton;
    protected TextureRegion buttonTexture;
    protected TextureRegion rateButtonImage;
    protected TextureRegion emailButtonImage;

    public final B setCloseButton(TextureRegion closeButton)
    {
        this.closeButton = closeButton;
        return self();
    }

    public final B setButtonTexture(TextureRegion texture)
    {
        this.buttonTexture = texture;
        return self();
    }

    public final B setRateButtonImage(TextureRegion rateButtonImage)
    {
        this.rateButtonImage = rateButtonImage;
        return self();
    }

    public final B setEmailButtonImage(TextureRegion emailButtonImage)
    {
        this.emailButtonImage = emailButtonImage;
        return self();
    }

    /**
     * The unchecked cast holds while each subclass passes itself as B, as GameRatingDialogBuilder
     * does.
     */
    private B self()
    {
        return (B) this;
    }

    @Override
    abstract GameRatingDialog build();
}
