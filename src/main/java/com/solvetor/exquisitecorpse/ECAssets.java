/*
 * Declares and loads the game's texture regions, nine-patches and fonts on top of BaseAssets.
 * addTexturePacks and addFonts name the pack and font files, and setAssetFields looks up each
 * region and font by name into a public field. The sound and music hooks register nothing. The
 * constructor stores the instance in a static field for get(), and getShareButtonRound picks the
 * share icon for the running platform.
 */
package com.solvetor.exquisitecorpse;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.utils.gdx.GdxUtils;

public class ECAssets extends BaseAssets
{
    /**
     * Holds the most recently constructed instance: get() returns null until one exists, and a
     * later construction replaces the earlier one.
     */
    private static ECAssets assets;
    public ECAssets()
    {
        assets = this;
    }

    /**
     * Returns whatever instance the constructor last stored, whether or not setAssetFields has
     * filled its fields yet.
     */
    public static ECAssets get()
    {
        return assets;
    }

    /* -------------------------------------- Texture Regions -------------------------------------------- */

    public TextureRegion softCircle;
    public TextureRegion circle;

    public TextureRegion greenButton;
    public TextureRegion greenButtonLong;
    public TextureRegion blueButton;
    public TextureRegion blueButtonLong;

    /**
     * redo has no region of its own; setAssetFields makes it a mirrored copy of undo.
     */
    public TextureRegion undo;
    public TextureRegion redo;
    public TextureRegion gradientOverlay;
    public TextureRegion darkGradientOverlay;
    public TextureRegion lightBlueBackground;
    public TextureRegion darkBlueBackground;
    public TextureRegion imageFrame;
    public TextureRegion galleryBackground;
    public TextureRegion arrow;
    public TextureRegion colourSelect;
    public TextureRegion paletteBackgroundVert;
    public TextureRegion paletteBackgroundHoriz;

    /**
     * Only one of these two is returned by getShareButtonRound, depending on whether the platform
     * is iOS.
     */
    public TextureRegion shareAndroidRound;
    public TextureRegion shareIosRound;

    public TextureRegion pencil;
    public TextureRegion infoIcon;
    public TextureRegion pencilIcon;
    public TextureRegion settingsButton;
    public TextureRegion logo;
    public TextureRegion eraser;
    public TextureRegion selectedTick;

    public TextureRegion tickButton;
    public TextureRegion crossButton;
    public TextureRegion questionMarkIcon;
    public TextureRegion backButton;
    public TextureRegion errorIcon;
    public TextureRegion binButton;

    public TextureRegion galleryButton;
    public TextureRegion lockIcon;
    public TextureRegion helpMenuItem;

    public TextureRegion pipetteIcon;

    public TextureRegion modalPointer;

    public TextureRegion toggleColourIn;
    public TextureRegion toggleOutline;
    public TextureRegion toggleColourInIcon;
    public TextureRegion toggleOutlineIcon;

    public TextureRegion emailIcon;
    public TextureRegion rateMeIcon;
    public TextureRegion rateMeIconNoBorder;

    public TextureRegion backupIcon;

    public TextureRegion header;

    /* -------------------------------------- NinePatches -------------------------------------------- */

    public NinePatchControl.Textures dialog;
    /**
     * Built without a centre region, unlike dialog.
     */
    public NinePatchControl.Textures galleryCanvas;

    /* -------------------------------------- Fonts -------------------------------------------------- */

    public BitmapFont luckiestGuy;
    /**
     * Filled from text-font.fnt, while luckiestGuy comes from title-font.fnt.
     */
    public BitmapFont bariolBold;

    @Override
    public void addTexturePacks()
    {
        addTexturePack("texture-pack.txt");
        addTexturePack("background-pack.txt");
    }

    @Override
    public void setAssetFields()
    {
        // Set up all these assets

        luckiestGuy = loadFont("title-font.fnt");
        // These two file names are the same ones passed to addFont in addFonts.
        bariolBold = loadFont("text-font.fnt");

        // dot and dotWithTransparency are not declared in this class; they are BaseAssets fields
        // filled here alongside this class's own regions.
        dot = loadRegion("dot");
        dotWithTransparency = loadRegion("dot-transparent-edge");
        softCircle = loadRegion("soft-circle");
        circle = loadRegion("circle");

        undo = loadRegion("undo");
        // The TextureRegion copy constructor takes undo's texture and coordinates. Flipping the
        // copy on the x axis mirrors the image for redo and leaves undo unchanged.
        redo = new TextureRegion(undo);
        redo.flip(true, false);

        shareAndroidRound = loadRegion("share_btn_blue");
        // Region names are used exactly as written, including spaces, as in "share_btn_ios blue",
        // "swipe right" and "toggle_colourin icon".
        shareIosRound = loadRegion("share_btn_ios blue");

        greenButton = loadRegion("play-btn-grn");
        greenButtonLong = loadRegion("grn_btn_long");
        blueButton = loadRegion("blue-button");
        blueButtonLong = loadRegion("blue_btn_long");

        errorIcon = loadRegion("error");
        tickButton = loadRegion("tick-btn");
        crossButton = loadRegion("close_btn");
        questionMarkIcon = loadRegion("help_btn");

        backButton = loadRegion("back_btn");

        galleryButton = loadRegion("gallery_btn");

        infoIcon = loadRegion("info-btn");

        pencilIcon = loadRegion("edit_btn");
        lockIcon = loadRegion("lock_btn");

        pipetteIcon = loadRegion("pipette");

        pencil = loadRegion("bgnd-pencil");
        settingsButton = loadRegion("settings-btn");

        selectedTick = loadRegion("selected_tick");

        gradientOverlay = loadRegion("gradient-overlay");
        darkGradientOverlay = loadRegion("dark-grad-overlay");

        header = loadRegion("header");

        logo = loadRegion("lets-draw-logo");

        lightBlueBackground = loadRegion("lblue-bgnd");

        darkBlueBackground = loadRegion("dblue-bgnd");

        imageFrame = loadRegion("image-frame");

        arrow = loadRegion("swipe right");
        colourSelect = loadRegion("colour-select");

        paletteBackgroundVert = loadRegion("palette-bgnd-v");
        paletteBackgroundHoriz = loadRegion("palette-bgnd-h");
        eraser = loadRegion("eraser");

        modalPointer = loadRegion("modal-pointer");

        toggleColourInIcon = loadRegion("toggle_colourin icon");
        toggleOutlineIcon = loadRegion("toggle_outline icon");
        toggleColourIn = loadRegion("toggle_colour-in");
        toggleOutline = loadRegion("toggle_outline");

        galleryBackground = loadRegion("gallery-bgnd");

        rateMeIcon = loadRegion("rating-icon");
        rateMeIconNoBorder = loadRegion("rating-icon-no-border");
        emailIcon = loadRegion("email-icon");
        binButton = loadRegion("bin_btn");
        backupIcon = loadRegion("restore-purchases-icon");

        helpMenuItem = loadRegion("help-icon");

        /* -------------------------------- NinePatches ----------------------------------------------- */

        dialog = new NinePatchControl.Textures(loadRegion("modal-tl"),
                                               loadRegion("modal-tc"),
                                               loadRegion("modal-tr"),
                                               loadRegion("modal-sl"),
                                               loadRegion("modal-c"),
                                               loadRegion("modal-sr"),
                                               loadRegion("modal-bl"),
                                               loadRegion("modal-bc"),
                                               loadRegion("modal-br"),
                                               false);

        // The arguments follow dialog's order by region name (tl, tc, tr, left, centre, right, bl,
        // bc, br), but here the centre slot gets null instead of a region. The final false matches
        // dialog's.
        galleryCanvas = new NinePatchControl.Textures(loadRegion("gallery-canvas-tl"),
                                                      loadRegion("gallery-canvas-tc"),
                                                      loadRegion("gallery-canvas-tr"),
                                                      loadRegion("gallery-canvas-cl"),
                                                      null,
                                                      loadRegion("gallery-canvas-cr"),
                                                      loadRegion("gallery-canvas-bl"),
                                                      loadRegion("gallery-canvas-bc"),
                                                      loadRegion("gallery-canvas-br"),
                                                      false);
    }

    /**
     * No sounds or music are registered; both hooks are left empty.
     */
    @Override
    public void addSounds()
    {

    }

    @Override
    public void addMusic()
    {

    }

    @Override
    public void addFonts()
    {
        addFont("title-font.fnt");
        addFont("text-font.fnt");
    }

    public static final String THUMBNAIL_CACHE_NAME = "thumbnails";

    public TextureRegion getShareButtonRound()
    {
        // Only iOS gets shareIosRound; every other platform falls through to shareAndroidRound.
        if (GdxUtils.isIos())
        {
            return shareIosRound;
        }

        return shareAndroidRound;
    }
}
