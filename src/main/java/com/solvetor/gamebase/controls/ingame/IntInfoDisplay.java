/*
 * An InfoDisplay whose value is an integer that counts toward a target. setIntValue only moves the
 * animator's target. Each update while the animator is moving rounds its current value into
 * intValue and shows that text. setIntValueImmediate and resetValueToInt skip the animator and
 * write the shown text directly. The texture cache for the value is switched off while the number
 * is still moving.
 */
package com.solvetor.gamebase.controls.ingame;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.memorysavers.IntString;
import com.solvetor.gamebase.positioning.WobblyNumberCos;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;

/**
 * An info display that has a int value
 */
public class IntInfoDisplay extends InfoDisplay {
    /**
     * Animator whose target is set by setIntValue and whose current value drives the shown number.
     */
    private final WobblyNumberCos numberChanger = new WobblyNumberCos(0, 2);
    /**
     * Holds the number currently shown; its value field is written directly and turned into text
     * with toString.
     */
    private final IntString intValue = new IntString();
    /**
     * When true, update still advances the animator but stops copying its value to the display.
     */
    private boolean ignoreNumberChanger;

    public IntInfoDisplay(Container parent, TextureRegion backgroundTexture, StrokeFontHelper.Settings titleFontSettings, float titleXOffset, float titleYOffset, float titleMaxWidth, StrokeFontHelper.Settings valueFontSettings, float valueXOffset, float valueYOffset, float valueMaxWidth, StrokeFontHelper.Settings infoFontSettings, float infoXOffset, float infoYOffset, float infoMaxWidth, InfoDisplayData infoDisplayData) {
        super(parent, backgroundTexture, titleFontSettings, titleXOffset, titleYOffset, titleMaxWidth, valueFontSettings, valueXOffset, valueYOffset, valueMaxWidth, infoFontSettings, infoXOffset, infoYOffset, infoMaxWidth, infoDisplayData);

        // Sets the target to 0 and shows intValue's text at once, so the display has a value
        // before the first update.
        setIntValue(0);

        setValue(intValue.toString());
    }

    public IntInfoDisplay(Container parent, TextureRegion backgroundTexture, String title, StrokeFontHelper.Settings titleFontSettings, float titleXOffset, float titleYOffset, float titleMaxWidth, StrokeFontHelper.Settings valueFontSettings, float valueXOffset, float valueYOffset, float valueMaxWidth, StrokeFontHelper.Settings infoFontSettings, float infoXOffset, float infoYOffset, float infoMaxWidth) {
        super(parent, backgroundTexture, title, titleFontSettings, titleXOffset, titleYOffset, titleMaxWidth, valueFontSettings, valueXOffset, valueYOffset, valueMaxWidth, infoFontSettings, infoXOffset, infoYOffset, infoMaxWidth);

        setIntValue(0);

        setValue(intValue.toString());
    }

    /**
     * Returns true if we can use a texture cache, only if the numberChanger is static
     */
    @Override
    public boolean useTextureCacheForValue() {
        // While the number is moving its text changes from frame to frame, so caching is allowed
        // only once the animator is static and the base flag also allows it.
        return numberChanger.isStatic() && super.useTextureCacheForValue();
    }

    /**
     * Nothing changes on screen right away; the shown number follows over later updates.
     */
    public void setIntValue(int intValue) {
        numberChanger.setTargetValue(intValue);
    }

    @Override
    public boolean update(float delta) {
        boolean updated = false;

        //animate the number value towards its target
        if (!numberChanger.isStatic()) {
            numberChanger.update(delta);

            if (!ignoreNumberChanger) {
                // Rounded to the nearest integer, so a current value of 4.6 shows as 5.
                intValue.value = Math.round(numberChanger.getCurrentValue());

                setValue(intValue.toString());
            }

            // Reported as updated on every frame the animator moves, even when the rounded text
            // did not change or copying is ignored.
            updated = true;
        }

        // With an InfoDisplayData source, the base update runs after the animated value is set, so
        // a non-null polled value replaces it in the same frame.
        updated |= super.update(delta);

        return updated;
    }

    /**
     * Both getters round the animator's values, which can differ from the number currently shown.
     */
    public int getCurrentValue() {
        return Math.round(numberChanger.getCurrentValue());
    }

    public int getTargetValue() {
        return Math.round(numberChanger.getTargetValue());
    }

    /**
     * The animator is left untouched, so if it is still moving and ignoreNumberChanger is false,
     * the next update overwrites this value.
     */
    public void setIntValueImmediate(int intValue) {
        this.intValue.value = intValue;
        setValue(this.intValue.toString());
    }

    /**
     * Shows intValue's text again, for example after setValue was called with some other text.
     */
    public void resetValueToInt() {
        setValue(intValue.toString());
    }
    public void setIgnoreNumberChanger(boolean ignoreNumberChanger) {
        this.ignoreNumberChanger = ignoreNumberChanger;
    }
}
