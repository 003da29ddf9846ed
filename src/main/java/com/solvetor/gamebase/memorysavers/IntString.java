/*
 * Caches the decimal text of a mutable public int and rebuilds it only when value differs from the
 * value last turned into text. When rebuilt, the text is left-padded to the fixed length if it is
 * shorter, then given the prefix.
 */
package com.solvetor.gamebase.memorysavers;

import com.solvetor.utils.string.StringUtils;

public final class IntString {
    public int value = 0;
    /**
     * Starting the cache at Integer.MIN_VALUE keeps it consistent from the start: a value of
     * MIN_VALUE already matches this stored text.
     */
    private String valueStr = Integer.toString(Integer.MIN_VALUE);
    private int currentStrValue = Integer.MIN_VALUE;
    private int fixedLength;
    private String prefix;

    @SuppressWarnings("unused") public IntString() {}

    public IntString(int init, String prefix) {
        value = init;
        this.prefix = prefix;
    }

    public IntString(int init) { this(init, null); }

    public String toString() {
        if (currentStrValue != value)
            setStringValue();
        return valueStr;
    }

    private void setStringValue() {
        valueStr = Integer.toString(value);
        if (valueStr.length() < fixedLength)
            valueStr = StringUtils.getLeftPaddedNumber(value, fixedLength);
        if (prefix != null)
            valueStr = prefix + valueStr;
        currentStrValue = value;
    }

    /**
     * Used the next time the text is rebuilt, which happens only after value changes.
     */
    public void setFixedLength(int length) {
        fixedLength = length;
    }
}
