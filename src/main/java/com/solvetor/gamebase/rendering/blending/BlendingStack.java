/*
 * Keeps a stack of saved blend functions for a ScribbleSpriteBatch. A push saves the batch's
 * current source and destination factors and then applies new ones, and a pop applies the last
 * saved pair again. The arrays and the pointer are static, so all instances share one stack.
 * popLastItem is called when only one entry should remain, and it empties the stack without
 * changing the batch.
 */
package com.solvetor.gamebase.rendering.blending;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.settings.CommonSettings;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class BlendingStack {
    /**
     * There are 100 slots per array, so the 101st unpopped push throws
     * ArrayIndexOutOfBoundsException.
     */
    private final static int[] blendSrcFunc = new int[100];
    private final static int[] blendDstFunc = new int[100];
    /**
     * Counts the saved entries, and is also the next free slot.
     */
    private static int blendFuncPointer = 0;
    private final ScribbleSpriteBatch scribbleSpriteBatch;

    public BlendingStack(ScribbleSpriteBatch scribbleSpriteBatch) {
        this.scribbleSpriteBatch = scribbleSpriteBatch;
    }

    public void pushBlendFunction(BlendType blendType) {
        // The enum value indexes BLEND_FUNCTIONS, so ADDITIVE (3) gives GL_SRC_ALPHA, GL_ONE.
        BlendFunction blendFunction = BlendType.BLEND_FUNCTIONS[blendType.getValue()];
        pushBlendFunction(blendFunction.srcFunc, blendFunction.dstFunc);
    }

    public void pushBlendFunction(int src, int dst) {
        // The save happens even when the new pair matches the current one, so every push still
        // needs exactly one pop.
        blendSrcFunc[blendFuncPointer] = scribbleSpriteBatch.getBlendSrcFunc();
        blendDstFunc[blendFuncPointer] = scribbleSpriteBatch.getBlendDstFunc();
        blendFuncPointer++;
        setBlending(src, dst);
    }

    private void setBlending(int src, int dst) {
        // Calls the batch only when the pair actually changes.
        if (src == scribbleSpriteBatch.getBlendSrcFunc() && dst == scribbleSpriteBatch.getBlendDstFunc()) return;
        scribbleSpriteBatch.setBlendFunction(src, dst);
    }

    public void popBlendFunction() {
        // A pop with nothing pushed makes the index -1 and throws ArrayIndexOutOfBoundsException.
        blendFuncPointer--;
        setBlending(blendSrcFunc[blendFuncPointer], blendDstFunc[blendFuncPointer]);
    }

    /**
     * Clears the stack. If it is not at 1 then a push and pop are mismatched.
     */
    public void popLastItem(){
        // Only non-release builds check. Release builds reset the pointer whatever its value, and
        // neither case restores the saved blend function.
        if(blendFuncPointer != 1 && !CommonSettings.isRelease()) {
            throw new GdxRuntimeException("The blending function stack is not empty");
        }

        blendFuncPointer = 0;
    }

    public enum BlendType implements Serializable {
        PREMULTIPLIED_ALPHA(0),
        NEGATIVE(1),
        STANDARD_ALPHA(2),
        ADDITIVE(3);

        /**
         * The order must match the enum values, since getValue is used directly as the index.
         */
        private static final BlendFunction[] BLEND_FUNCTIONS = new BlendFunction[]{
                new BlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA),
                new BlendFunction(GL20.GL_ONE_MINUS_DST_COLOR, GL20.GL_ZERO),
                new BlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                new BlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE)};
        private final int value;

        BlendType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static class BlendFunction {
        int srcFunc;
        int dstFunc;

        BlendFunction(int srcFunc, int dstFunc) {
            this.srcFunc = srcFunc;
            this.dstFunc = dstFunc;
        }
    }
}
