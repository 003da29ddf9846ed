/*
 * Concrete builder that binds the generic type to itself, so chained setters return
 * ConfirmationDialogBuilder. Both constructors fill in the parent, message font and callback; one
 * also sets a plain background and the other a nine-patch. Neither constructor sets the tick or
 * cross textures, which come from the generic setters before build.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;

/** Should ideally remove the need for this and build from {@link ConfirmationDialogBuilderGeneric} */
public class ConfirmationDialogBuilder extends ConfirmationDialogBuilderGeneric<ConfirmationDialogBuilder> {

    public ConfirmationDialogBuilder(ContainerScreen parent, StrokeFontHelper.Settings messageFontSettings,
                                     TextureRegion background, Callback<Boolean> callback) {
        setParent(parent);
        setMessageFontSettings(messageFontSettings);
        setBackgroundTexture(background);
        setCallback(callback);
    }

    public ConfirmationDialogBuilder(ContainerScreen parent, StrokeFontHelper.Settings messageFontSettings,
                                     NinePatchControl.Textures textures, Callback<Boolean> callback) {
        // The cast picks the TextureRegion overload, giving a null background; the nine-patch
        // textures are set afterwards.
        this(parent, messageFontSettings, (TextureRegion) null, callback);
        setNinPatchTexture(textures);
    }

    @Override
    public ConfirmationDialog build() {
        return new ConfirmationDialog(this);
    }
}
