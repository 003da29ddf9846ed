package com.solvetor.gamebase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class BaseFonts {

    /** The colours of all the different labels */
    private static final Array<Color> existingColours = new Array<Color>();

    /** Returns an appropriate font colour for the rgba supplied. */
    public static Color FontColor(int RGBA) {
        // Colours are interned: an equal rgba returns the instance already handed out, so every
        // caller shares one Color object per value.
        Color newC = new Color(RGBA);
        for (int i=0;i<existingColours.size;i++) {
            Color temp = existingColours.get(i);
            if (temp.a == newC.a && temp.r == newC.r && temp.g == newC.g && temp.b == newC.b)
                return temp;
        }
        existingColours.add(newC);
        return newC;
    }
}
