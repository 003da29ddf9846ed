package com.solvetor.exquisitecorpse.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.gamebase.rendering.fonts.BitmapFontHelper;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;

/**
 * The game's font settings, all drawn by BaseAssets' stroke font helper on the two fonts ECAssets
 * loads: the title font for headings and buttons, the text font for messages. They are built when
 * the class is first used, so that must be after the assets have loaded (ExquisiteCorpseGame's
 * loadingComplete is the first user).
 */
public class Fonts
{
    private static final Color WHITE = new Color(Color.WHITE);
    private static final Color DARK_BLUE = new Color(0x0D3C78FF);
    private static final Color DARK_GREEN = new Color(0x1B5E20FF);
    private static final Color TEXT = new Color(0x1F3550FF);
    private static final Color SHADOW = new Color(0x00000060);
    private static final Color NONE = new Color(Color.CLEAR);

    /* -------------------------------------- Buttons ----------------------------------------------- */

    public static final StrokeFontHelper.Settings GREEN_TEXT_BUTTON = title(0.08f, WHITE, 0.2f, DARK_GREEN, SHADOW);
    public static final StrokeFontHelper.Settings BLUE_TEXT_BUTTON = title(0.08f, WHITE, 0.2f, DARK_BLUE, SHADOW);
    public static final StrokeFontHelper.Settings OUTLINE_TOGGLE_BUTTON = text(0.045f, WHITE, 0.2f, DARK_BLUE, SHADOW);

    /* -------------------------------------- Dialogs ----------------------------------------------- */

    public static final StrokeFontHelper.Settings DIALOG_DISPLAY_TEXT = text(0.05f, TEXT, 0, NONE, NONE);
    public static final StrokeFontHelper.Settings DIALOG_DISPLAY_TEXT_LARGE = text(0.065f, TEXT, 0, NONE, NONE);
    public static final StrokeFontHelper.Settings DIALOG_DISPLAY_TEXT_SMALL = text(0.04f, TEXT, 0, NONE, NONE);
    public static final StrokeFontHelper.Settings DIALOG_TITLE = title(0.08f, new Color(0x1E6FD0FF), 0, NONE, NONE);
    public static final StrokeFontHelper.Settings ERROR_TITLE = title(0.08f, new Color(0xD32F2FFF), 0, NONE, NONE);
    public static final StrokeFontHelper.Settings RATE_ME_TITLE = title(0.08f, new Color(0xF39C12FF), 0, NONE, NONE);
    public static final StrokeFontHelper.Settings TITLE = title(0.07f, DARK_BLUE, 0, NONE, NONE);

    /* -------------------------------------- Screens ----------------------------------------------- */

    public static final StrokeFontHelper.Settings OR_FONT = title(0.07f, WHITE, 0.2f, DARK_BLUE, SHADOW);
    public static final BitmapFontHelper.Settings HEADER_PANEL = title(0.09f, WHITE, 0.2f, DARK_BLUE, SHADOW);
    public static final BitmapFontHelper.Settings START_DRAWING = title(0.07f, new Color(0xB0BEC5FF), 0, NONE, NONE);

    private static StrokeFontHelper.Settings title(float size, Color colour, float strokeSize, Color strokeColour, Color shadowColour)
    {
        return create(ECAssets.get().luckiestGuy, size, colour, strokeSize, strokeColour, shadowColour);
    }

    private static StrokeFontHelper.Settings text(float size, Color colour, float strokeSize, Color strokeColour, Color shadowColour)
    {
        return create(ECAssets.get().bariolBold, size, colour, strokeSize, strokeColour, shadowColour);
    }

    /**
     * The drop shadow, when it shows, sits a little below the text (offsets are in cap heights).
     */
    private static StrokeFontHelper.Settings create(BitmapFont font, float size, Color colour, float strokeSize, Color strokeColour, Color shadowColour)
    {
        return StrokeFontHelper.CreateSettings(ECAssets.get().strokeFont, font, size, 0, colour, shadowColour, 0, -0.12f, strokeSize, strokeColour);
    }
}
