package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.string.StringUtils;

/**
 * An Icon Dialog is a Dialog that has 3 areas - an Icon, a Title, and a Message. The
 * Icon and/or Title can be absent.
 */
public class IconDialog extends Dialog implements TextPainter {
    public enum IconLayout {
        NONE,
        BOTTOM,
        LEFT,
        TOP,
        RIGHT
    }
    /**
     * The default NinePatch Texture that we will use for all IconDialogs
     */
    private static NinePatchControl.Textures staticBackgroundTexture;
    private static StrokeFontHelper.Settings staticTitleFontSettings;
    private static StrokeFontHelper.Settings staticMessageFontSettings;

    /**
     * An Icon can be associated with our message
     */
    private TextureRegion icon;

    /**
     * Our Title, if this is null then no title will be used.
     */
    private String title;
    /**
     * Our Message
     */
    private String message;

    protected IconLayout iconLayout;

    protected final Rectangle iconArea = new Rectangle();

    protected final Rectangle iconPosition = new Rectangle();

    protected final Rectangle messageArea = new Rectangle();

    protected final Rectangle messagePosition = new Rectangle();

    protected StrokeFontHelper.Settings messageFontSettings;

    private final StrokeFontHelper.Settings titleFontSettings;

    /**
     * This is a fraction passed to BaseScreen.getSize. Changes take effect on the next setSizes.
     */
    public float marginSizeRelative;

    private boolean forceTitleOnOneLine;

    public boolean closeOnTouch = true;

    public int messageAlignment = Align.center;

    private float fixedHeight;

    /**
     * Relative target position, where 0.5 means centred.
     */
    private float xPosition = 0.5f;

    private float yPosition = 0.5f;

    /**
     * Scale applied to the message text; reduced when the dialog doesn't fit on the screen
     */
    private float textScaleToFit = 1f;

    /**
     * Whether or not the Icon is drawn
     */
    protected boolean iconVisible = true;

    /**
     * Only fields are copied here. Layout is computed later in initialise, once the parent is set
     * up.
     */
    public IconDialog(final IconDialogBuilderGeneric<?> builder) {
        super(builder);

        this.icon = builder.icon;
        this.title = builder.title;
        this.message = builder.message;
        this.iconLayout = builder.iconLayout;
        this.titleFontSettings = builder.titleFontSettings;
        this.messageFontSettings = builder.messageFontSettings;
        this.marginSizeRelative = builder.marginSizeRelative;
    }

    public float getMarginSizeRelative() {
        return marginSizeRelative;
    }

    /**
     * Static Initialiser for IconDialog.
     *
     * This should be called once at startup, before calling show.
     *
     * @param staticBackgroundTexture The NinePatch Texture that we will use for all IconDialogs
     * @param titleFontSetting The Font Settings to use for Titles
     * @param messageFontSettings The Font Settings to use for Messages
     */
    public static void initialise(final NinePatchControl.Textures staticBackgroundTexture, final StrokeFontHelper.Settings titleFontSetting, final StrokeFontHelper.Settings messageFontSettings) {
        // These values are shared by every later static show call. Changing them does not affect
        // dialogs already built.
        IconDialog.staticBackgroundTexture = staticBackgroundTexture;
        IconDialog.staticTitleFontSettings = titleFontSetting;
        IconDialog.staticMessageFontSettings = messageFontSettings;
    }

    /**
     * Static method for showing an IconDialog
     *
     * @param icon The Icon to include
     * @param title The Title
     * @param message The Message
     * @param iconLayout How to lay the Icon out
     * @param width The width of the Dialog
     * @param isModal Whether or not the Dialog should be modal and block user-input to the screen behind
     * @param dialogListener A Listener to add; can be null
     */
    public static void show(final TextureRegion icon, final String title, final String message, final IconLayout iconLayout, final float width, final boolean isModal, final DialogListener dialogListener) {
        // Only the background texture is checked. The font settings passed to initialise are used
        // as given.
        if (IconDialog.staticBackgroundTexture == null) {
            throw new RuntimeException("You must call 'IconDialog.initialise' once at startup before calling 'show'");
        }
        // The dialog is built on the render thread at a later frame, so this method returns before
        // the dialog exists. The current screen must be a ContainerScreen when the runnable runs,
        // or the cast throws.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                final IconDialogBuilder builder = new IconDialogBuilder()
                        .setParent((ContainerScreen)ScribbleGame.getGame().getScreen())
                        .setWidth(width)
                        .setNinPatchTexture(IconDialog.staticBackgroundTexture)
                        .setIcon(icon)
                        .setTitle(title)
                        .setMessage(message)
                        .setIconLayout(iconLayout)
                        .setTitleFontSettings(IconDialog.staticTitleFontSettings)
                        .setMessageFontSettings(IconDialog.staticMessageFontSettings)
                        .setModal(isModal);
                final IconDialog dialog = builder.build();
                if (dialogListener != null) {
                    dialog.addClosedListener(dialogListener);
                }
            }
        });
    }

    @Override
    public void initialise() {
        super.initialise();
        setSizes();
        this.resizeToFit();
    }

    @Override
    public void screenResized() {
        super.screenResized();
        setSizes();
        this.resizeToFit();
    }

    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        // Every touch is consumed, even when closeOnTouch is false, so nothing behind the dialog
        // receives it.
        if (closeOnTouch) {
            this.close();
        }
        return true;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Configuration
    //------------------------------------------------------------------------------------------------------------------
    /**
     * Set the relative target Y position; defaults to 0.5
     */
    public void setYPosition(final float yPercent) {
        this.yPosition = yPercent;
        setTargetPosition();
    }

    /**
     * Set the relative target X position; defaults to 0.5
     */
    public void setXPosition(final float xPercent) {
        this.xPosition = xPercent;
        setTargetPosition();
    }

    public void setMessageFontSettings(final StrokeFontHelper.Settings messageFontSettings) {
        this.messageFontSettings = messageFontSettings;
        setSizes();
        this.resizeToFit();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------------------------------------------------
    /**
     * Resize us to fit nicely on the screen
     */
    protected void resizeToFit() {
        // First widen the dialog in steps of BaseScreen.getSize(.025f) until its height is within
        // 95% of the screen height. Stop once the width reaches BaseScreen.getSize(.95f).
        while (this.getHeight() > BaseScreen.getScreenHeight()*.95) {
            this.setWidth(this.getWidth() + BaseScreen.getSize(.025f));
            setSizes();
            //Limit the width to prevent an infinite loop
            if (this.getWidth() >= BaseScreen.getSize(.95f)) {
                break;
            }
        }
        // Only if widening was not enough, shrink the text by 0.05 per pass. The scale goes 1.0,
        // 0.95, 0.9… and stops near 0.1, so very long text can still overflow. Nothing here raises
        // the scale again when the content later gets smaller.
        while (this.getHeight() > BaseScreen.getScreenHeight()*.95) {
            if (this.textScaleToFit > .1f) {
                this.textScaleToFit -= .05f;
                setSizes();
            }
            else {
                break;
            }
        }
    }

    protected float getIconSize() {
        return 0.2f;
    }

    protected float getMaxTitleWidthMultiplier() {
        return 1f;
    }

    /**
     * Set the size of the Control, the
     * NinePatch will also be "puffed out" to support this.
     *
     * @param centre Whether or not to update the positions afterwards
     */
    protected void setSizes(final boolean centre) {
        // This overwrites iconLayout, so the NONE setting stays even if a later setIcon supplies
        // an icon. It also ensures that every other branch below runs with a non-null icon.
        if (icon == null) {
            iconLayout = IconLayout.NONE;
        }
        // iconLayout must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (iconLayout) {
            case NONE:
                iconPosition.height = 0;
                iconPosition.width = 0;
                break;
            case TOP:
            case BOTTOM:
                // The icon's long side is the smaller of a screen-relative size and a fraction of
                // the dialog width. For example, a 400px dialog with getIconSize() 0.2 caps it at
                // 80px.
                iconPosition.height = Math.min(BaseScreen.getSize(this.getIconSize()), this.getWidth()*this.getIconSize());
                iconPosition.width = BaseScreen.getScaledWidth(iconPosition.height, icon);
                break;
            case LEFT:
            case RIGHT:
            // Any other value is sized like LEFT/RIGHT, but the position switch below has no
            // default and would leave the areas unset.
            default:
                iconPosition.width = Math.min(BaseScreen.getSize(this.getIconSize()), this.getWidth()*this.getIconSize());
                iconPosition.height = BaseScreen.getScaledHeight(iconPosition.width, icon);
                break;
        }
        final float margin = BaseScreen.getSize(this.getMarginSizeRelative());
        switch (iconLayout) {
            case NONE:
                iconArea.x = 0;
                iconArea.y = 0;
                iconArea.width = 0;
                iconArea.height = 0;
                iconPosition.x = 0;
                iconPosition.y = 0;
                messageArea.x = this.getMessageOffsetXPx();
                messageArea.width = (this.getWidth() - messageArea.x) * this.getMessageAreaWidthMultiplier();
                break;
            case TOP:
            case BOTTOM:
                iconArea.x = 0;
                iconArea.width = this.getWidth();
                //Position the Image within the IconArea. We default to centering it.
                this.iconPosition.x = (iconArea.width - iconPosition.width) * 0.5f;
                messageArea.x = this.getMessageOffsetXPx();
                messageArea.width = (this.getWidth() - messageArea.x) * this.getMessageAreaWidthMultiplier();
                iconArea.height = iconPosition.height;
                break;
            case LEFT:
                iconArea.x = 0;
                iconArea.y = 0;
                // The icon is inset by one margin from the left edge, and the message starts after
                // the whole icon area.
                iconArea.width = iconPosition.width + margin;
                iconPosition.x = margin;
                messageArea.x = this.iconArea.width + this.getMessageOffsetXPx();
                messageArea.width = (this.getWidth() - messageArea.x) * this.getMessageAreaWidthMultiplier();
                break;
            case RIGHT:
                iconArea.width = iconPosition.width + margin;
                iconPosition.x = 0;
                messageArea.x = this.getMessageOffsetXPx();
                messageArea.width = (this.getWidth() - this.iconArea.width - messageArea.x) * this.getMessageAreaWidthMultiplier();
                // The icon sits directly after the message. For example, with width 500, margin 15
                // and an 80px icon, iconArea is 95 wide and starts at x=405, and the message is
                // 405 wide.
                iconArea.x = messageArea.width;
                iconArea.y = 0;
                break;
        }
        // messageFontSettings must be non-null. The fit scale is applied here so the measured size
        // matches what paintText draws.
        StrokeFontHelper fontHelper = messageFontSettings.set();
        fontHelper.multiplyScale(this.textScaleToFit);
        // Leaves one margin on each side. For example, a 400px area with a 12px margin gives 376px
        // for text.
        messagePosition.width = messageArea.width - 2*margin;
        messagePosition.x = margin;
        messagePosition.y = margin;
        // With a null message, the height from the previous pass is kept, which is 0 on the first
        // pass.
        if (message != null) {
            GlyphLayout glyphLayout = fontHelper.getWrappedBounds(message, messagePosition.width);
            messagePosition.height = glyphLayout.height;
            //If we're over the max then reduce
            messagePosition.height = Math.min(this.getMaxMessageHeightPx(), messagePosition.height);
        }
        messageArea.height = this.messagePosition.height + 2*margin;
        // A fixed height caps the message box. For example, with fixedHeight 300 and margin 20,
        // the text gets 260px, and paintText squashes it to fit.
        if (fixedHeight > 0) {
            if (messageArea.height > fixedHeight) {
                messagePosition.height = fixedHeight - 2*margin;
                messageArea.height = fixedHeight;
            }
        }
        float titleHeight = 0f;
        // This is reset on every pass so a title that is later changed to contain spaces wraps
        // again.
        this.forceTitleOnOneLine  = false;
        //Now the Title
        fontHelper = titleFontSettings != null ? titleFontSettings.set() : fontHelper; //Null for TitleFontSettings will set title and message to be same
        if (title != null) {
            // Wrapping cannot break a word with no whitespace. It is measured unwrapped here, and
            // paintText shrinks it to the available width.
            if (title.indexOf(' ') == -1 && title.indexOf('\r') == -1 && title.indexOf('\n') == -1) {
                //This Title has no spaces in it, therefore we'll do it on one line otherwise we might not show it!
                GlyphLayout glyphLayout = fontHelper.getMultiLineBounds(title);
                // The title height always includes one margin of spacing below it.
                titleHeight = glyphLayout.height + margin;
                this.forceTitleOnOneLine = true;
            }
            else {
                GlyphLayout glyphLayout = fontHelper.getWrappedBounds(title, messagePosition.width * this.getMaxTitleWidthMultiplier());
                titleHeight = glyphLayout.height + margin;
            }
        }
        switch (iconLayout) {
            case NONE:
                // setHeight may clamp this value, so the lines below read the clamped height
                // through getHeight().
                this.setHeight(messageArea.y + titleHeight + messageArea.getHeight() + iconArea.height + this.getAdditionalHeightPx());
                if (titleHeight > 0) {
                    this.iconArea.y = this.getHeight() - titleHeight - iconArea.getHeight() - this.getMargin();
                }
                else {
                    this.iconArea.y = this.getHeight() - iconArea.getHeight() - this.getMargin();
                }
                this.messageArea.y = this.getMessageOffsetYPx();
                iconPosition.y = margin;
                break;
            case TOP:
                this.messageArea.y = this.getMessageOffsetYPx() + margin;
                iconArea.y = messageArea.y + messageArea.height + this.getIconOffsetYPx();
                iconPosition.y = 0;
                this.setHeight(iconArea.y + iconArea.height + titleHeight + this.getAdditionalHeightPx() + margin);
                break;
            case BOTTOM:
                iconArea.y = margin;
                iconPosition.y = 0;
                messageArea.y = iconArea.y + iconArea.getHeight() + this.getMessageOffsetYPx();
                this.setHeight(messageArea.y + messageArea.height+ titleHeight + this.getAdditionalHeightPx());
                break;
            case RIGHT:
            case LEFT:
                messageArea.y = this.getMessageOffsetYPx();
                this.setHeight(messageArea.getHeight() + titleHeight + messageArea.y + this.getAdditionalHeightPx());
                // The icon is centred vertically on the final dialog height, plus any subclass
                // offset.
                this.iconPosition.y = (this.getHeight() - iconPosition.height)*0.5f + this.getIconOffsetYPx();
                //If we're too small then scale...
                float maxIconHeight = this.getHeight() - margin;
                if (iconPosition.height > maxIconHeight) {
                    float scale = maxIconHeight/iconPosition.height;
                    iconPosition.x += iconPosition.width*(1-scale)*0.5f;
                    iconPosition.y += iconPosition.height*(1-scale)*0.5f;
                    iconPosition.height *= scale;
                    iconPosition.width *= scale;
                }
                //If we only have the message then just centre it, otherwise it can look wrong!
                if (titleHeight == 0 && this.centreMessageWithNoTitle()) {
                    messageArea.y = (this.getHeight() - messageArea.height)*0.5f;
                }
                break;
        }
        if (centre) {
            this.setPositions(true);
        }
    }

    /**
     * A positive fixed height ignores the requested height. Otherwise the height is floored at a
     * screen-relative minimum, which is larger when there is an icon.
     */
    @Override
    public void setHeight(final float height) {
        if (fixedHeight > 0) {
            super.setHeight(fixedHeight);
        }
        else {
            if (icon != null) {
                super.setHeight(Math.max(BaseScreen.getSize(.2f), height));
            }
            else {
                super.setHeight(Math.max(BaseScreen.getSize(.15f), height));
            }
        }
    }

    protected void setSizes() {
        this.setSizes(true);
    }

    @Override
    public void paint(final ScribbleSpriteBatch batch, final float delta) {
        super.paint(batch, delta);

        //Draw the Icon
        if (icon != null && iconVisible) {
            // The icon position is relative to the icon area, which is relative to the dialog's
            // bottom-left corner.
            batch.draw(icon, this.getScreenLeft() + iconArea.x + iconPosition.x, this.getScreenBottom() + iconArea.y + iconPosition.y, iconPosition.width, iconPosition.height);
        }
    }

    @Override
    public void setTargetPosition() {
        // Once closing has started, the target is left alone so the close movement is not
        // redirected.
        if (this.isClosing()) {
            return;
        }
        targetX = this.getXPosition(xPosition);
        targetY = this.getYPosition(yPosition);
    }

    /**
     * Centre ourselves on the screen or in a LetterGrid.
     */
    protected void centerDialogOnScreenOrInLetterGrid() {
        // The screen centre is offset by the parent's left and bottom so the dialog stays centred
        // inside a shifted parent.
        this.targetX = (BaseScreen.getScreenWidth() - this.getWidth())*0.5f + parentScreen.getLeft();
        this.targetY = (BaseScreen.getScreenHeight() - this.getHeight())*0.5f + parentScreen.getBottom();
    }

    @Override
    public void paintText(final ScribbleSpriteBatch batch, final float delta) {
        if (title != null) {
            final float titleWidth = messagePosition.width * this.getMaxTitleWidthMultiplier();
            // A narrower title is centred over the message. For example, a width of 400 with a
            // multiplier of 0.8 gives a 320px title at x=40.
            final float titleX = (messagePosition.width - titleWidth)*0.5f; //If doing this then centre!
            //We use a best-fit method for the title and wrap if they don't fit on one line
            final float margin = BaseScreen.getSize(this.getMarginSizeRelative());
            float titleY = this.getScreenTop() - margin;
            StrokeFontHelper fontHelper = this.titleFontSettings != null ? this.titleFontSettings.set() : messageFontSettings.set();
            if (this.titleFontSettings == null) {
                fontHelper.multiplyScale(this.textScaleToFit);
            }
            if (forceTitleOnOneLine) {
                fontHelper.setMaxTextWidth(title, titleWidth);
                fontHelper.drawMultiLine(batch, title, this.getScreenLeft() + messageArea.x + messagePosition.x + titleX, titleY, titleWidth, Align.center);
            }
            else {
                fontHelper.drawWrapped(batch, title, this.getScreenLeft() + messageArea.x + messagePosition.x + titleX, titleY, titleWidth, Align.center);
            }
        }
        //Now we always draw the Message as multiple lines and scale as necessary
        StrokeFontHelper fontHelper = messageFontSettings.set();
        fontHelper.multiplyScale(this.textScaleToFit);
        // With a fixed height, wrapped text taller than its box is squashed vertically only. For
        // example, 200px of text in a 150px box is drawn at a Y scale of 0.75.
        if (this.fixedHeight > 0) {
            GlyphLayout bounds = fontHelper.getWrappedBounds(this.getMessage(), messagePosition.width);
            if (bounds.height > messagePosition.height) {
                float scale = messagePosition.height/bounds.height;
                fontHelper.multiplyYScale(scale);
            }
        }
        if (!StringUtils.isNullOrEmpty(this.getMessage())) {
            // The y passed here is the top of the text box, because wrapped text is drawn downward
            // from it.
            fontHelper.drawWrapped(batch, this.getMessage(), this.getScreenLeft() + messageArea.x + messagePosition.x, this.getScreenBottom() + messageArea.y + messagePosition.y + messagePosition.getHeight(), messagePosition.width, messageAlignment, this.cacheTextImage());
        }
    }

    @Override
    public CloseDirection getCloseDirection() {
        return CloseDirection.UP;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Sub-Class Responsibilities
    //------------------------------------------------------------------------------------------------------------------
    protected float getMessageOffsetXPx() {
        return 0f;
    }

    protected float getMessageOffsetYPx() {
        return 0f;
    }

    protected float getIconOffsetYPx() {
        return 0f;
    }

    /**
     * Additional height in px to add to our height; defaults to 0. Sub-Classes can override for height that
     * doesn't depend on the text
     */
    protected float getAdditionalHeightPx() {
        return 0f;
    }

    /**
     * Maximum Height of the Message area in Pixels. This defaults to Float.MAX_VALUE
     */
    protected float getMaxMessageHeightPx() {
        return Float.MAX_VALUE;
    }

    /**
     * Return multiplier of message area width; defaults to 1. Sub-Classes can override for protected space.
     */
    protected float getMessageAreaWidthMultiplier() {
        return 1f;
    }

    /**
     * Sub-Classes can use this to indicate if the text should be cached or not; defaults to true. If
     * the text is rarely drawn then it should NOT be cached.
     */
    protected boolean cacheTextImage() {
        return true;
    }

    /**
     * Sub-Classes can override this to indicate no title and we'll center the message; defaults to false
     */
    protected boolean centreMessageWithNoTitle() {
        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Input
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean keyDown(final int keycode) {
        // BACK and LEFT close the dialog. All keys are consumed either way.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.LEFT) {
            this.close();
        }
        return true;
    }


    // ------------------------------------------------------------------------------------------------------------
    // Getters/Setters
    // ------------------------------------------------------------------------------------------------------------
    public String getMessage() {
        return this.message;
    }

    public void setMessage(final String message) {
        this.message = message;
        setSizes();
        this.resizeToFit();
    }

    public void setIcon(final TextureRegion icon) {
        this.icon = icon;
        setSizes();
        this.resizeToFit();
    }

    /**
     * Set the title to be shown in the IconDialog.
     *
     * @param title the title to be shown in the IconDialog.
     */
    public void setTitle(final String title) {
        this.title = title;
        setSizes();
        this.resizeToFit();
    }

    public void setFixedHeight(final float fixedHeight) {
        this.fixedHeight = fixedHeight;
        // Unlike the other setters, this does not call resizeToFit, so the text scale is left as
        // it is.
        setSizes();
    }
}
