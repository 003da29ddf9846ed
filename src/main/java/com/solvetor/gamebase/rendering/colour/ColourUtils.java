/*
 * Colour helpers for the renderer: averaging a Color to grey, and turning a packed RGBA8888 int
 * plus an alpha factor into libGDX's packed float colour, either straight or premultiplied.
 */
package com.solvetor.gamebase.rendering.colour;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.NumberUtils;

public class ColourUtils {
    /**
     * The layout is 0xRRGGBBAA, so the last byte is alpha.
     */
    public static final int YELLOW = 0xFFFF00ff;
    public static final int WHITE_50 = Color.rgba8888(0.5f, 0.5f, 0.5f, 0.5f);
    public static final int WHITE_40 = Color.rgba8888(0.4f, 0.4f, 0.4f, 0.4f);
    /**
     * This is a shared scratch object, overwritten by each premultiplied call.
     */
    private static final Color tempColor = new Color();

    public static void setGrayScale(Color color) {
        // Uses an unweighted mean, so (1, 0.5, 0) becomes 0.5 grey.
        final float gray = (color.r + color.g + color.b) / 3f;
        color.set(gray, gray, gray, color.a);
    }

    public static float getFloatColourStandardAlpha(int colour, float alpha) {
        // Alpha is the low byte. With 0xff and alpha 0.5 this gives 127 after truncation.
        int alphaInt = (int) ((colour & 0xff) * alpha);

        // Moves RRGGBBAA into the AABBGGRR order that intToFloatColor expects. For example, YELLOW
        // with alpha 1 becomes 0xFF00FFFF.
        int newColour = alphaInt << 24 | colour << 8 & 0x00ff0000 | colour >> 8 & 0x0000ff00 | colour >> 24 & 0x000000ff;

        return NumberUtils.intToFloatColor(newColour);
    }

    public static float getFloatColourPremultipliedAlpha(int colour, float alpha) {
        tempColor.set(colour);
        // mul scales all four channels, alpha included. White at alpha 0.5 becomes (0.5, 0.5, 0.5,
        // 0.5), which is premultiplied.
        tempColor.mul(alpha);

        return tempColor.toFloatBits();
    }
}
