package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;

/**
 * A builder class used for creating a IconDialog. We best-practice use an Abstract Builder
 * class.
 */
public abstract class IconDialogBuilderGeneric<B extends IconDialogBuilderGeneric<B>> extends DialogBuilderGeneric<B> {

    /**
     * An Icon can be associated with our message
     */
    protected TextureRegion icon;

    /**
     * How the Icon is laid out. Defaults to NONE.
     */
    protected IconDialog.IconLayout iconLayout = IconDialog.IconLayout.NONE;

    /**
     * Our Title, if this is null then no title will be used.
     */
    protected String title;

    /**
     * Our Message
     */
    protected String message;

    /**
     * Relative margin passed to BaseScreen.getSize. Each IconDialog uses it around the text and
     * icon.
     */
    protected float marginSizeRelative = 0.03f;

    protected StrokeFontHelper.Settings messageFontSettings;
    /**
     * If this is null, the title is measured with the message font.
     */
    protected StrokeFontHelper.Settings titleFontSettings;

    /**
     * Set the icon to be shown in the IconDialog.
     *
     * @param icon the Icon
     *
     * @return the builder
     */
    public final B setIcon(final TextureRegion icon) {
        // A null icon forces the layout to NONE when sizes are computed, whatever setIconLayout
        // chose.
        this.icon = icon;
        return self();
    }

    public final B setMarginSizeRelative(final float marginSizeRelative) {
        this.marginSizeRelative = marginSizeRelative;
        return self();
    }

    /**
     * Set the title to be shown in the IconDialog.
     *
     * @param title the title to be shown in the IconDialog.
     *
     * @return the builder
     */
    public final B setTitle(final String title) {
        this.title = title;
        return self();
    }

    /**
     * Set the message
     *
     * @param message The message
     *
     * @return the builder
     */
    public final B setMessage(final String message) {
        this.message = message;
        return self();
    }

    /**
     * Set how the Icon should be laid out
     *
     * @param iconLayout How the Icon should be laid out
     *
     * @return The Builder
     */
    public final B setIconLayout(final IconDialog.IconLayout iconLayout) {
        this.iconLayout = iconLayout;
        return self();
    }

    public final B setTitleFontSettings(final StrokeFontHelper.Settings titleFontSettings) {
        this.titleFontSettings = titleFontSettings;
        return self();
    }

    public final B setMessageFontSettings(final StrokeFontHelper.Settings messageFontSettings) {
        this.messageFontSettings = messageFontSettings;
        return self();
    }

    /**
     * Returns this builder as its concrete type
     *
     * @return the builder
     */
    private B self() {
        // This unchecked cast holds only while each subclass passes itself as B, as
        // IconDialogBuilder does.
        return (B) this;
    }

    /**
     * Builds the IconDialog.
     */
    @Override
    abstract IconDialog build();

}
