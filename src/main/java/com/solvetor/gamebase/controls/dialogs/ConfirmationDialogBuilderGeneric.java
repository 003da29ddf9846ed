/*
 * Self-typed builder that adds tick and cross textures and a Boolean callback to the icon dialog
 * builder. Each setter returns B, so chained calls keep the concrete subclass type, and subclasses
 * supply the package-private build.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.utils.Callback;

public abstract class ConfirmationDialogBuilderGeneric<B extends ConfirmationDialogBuilderGeneric<B>> extends IconDialogBuilderGeneric<B> {

    protected TextureRegion tickButtonTexture, crossButtonTexture;
    protected Callback<Boolean> callback;

    public final B setTickButtonTexture(TextureRegion tickButtonTexture) {
        this.tickButtonTexture = tickButtonTexture;
        return self();
    }

    public final B setCrossButtonTexture(TextureRegion crossButtonTexture) {
        this.crossButtonTexture = crossButtonTexture;
        return self();
    }

    public final B setCallback(Callback<Boolean> callback) {
        this.callback = callback;
        return self();
    }

    /**
     * The unchecked cast is valid only when a subclass declares itself as B, as
     * ConfirmationDialogBuilder does.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** Abstract method which builds the actual object. */
    @Override
    abstract ConfirmationDialog build();
}
