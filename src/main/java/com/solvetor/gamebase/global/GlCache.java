package com.solvetor.gamebase.global;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.shaders.Shaders;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureCache;
import com.solvetor.gamebase.screens.BaseScreen;

import java.util.HashMap;

/**
 * Static, lazily created access to caches of various rendering objects.
 */
@SuppressWarnings("WeakerAccess")
public class GlCache {

    public static final String GENERAL = "general";

    // For temporary use during rendering
    public static final String TEMP_1 = "temp-1";
    public static final String TEMP_2 = "temp-2";


    /**
     * One cache per key, created on first request and kept until dispose() disposes and removes
     * them all.
     */
    private final static HashMap<String, DynamicTextureCache> textureCaches = new HashMap<String, DynamicTextureCache>();
    private static Shaders shadersInstance = null;

    /**
     * Creates an unbounded cache if the key is new; an existing cache is returned unchanged.
     */
    public static DynamicTextureCache getTextureCache(String key) {
        return getTextureCache(key, Integer.MAX_VALUE);
    }

    /**
     * A boolean that tells us whether the GL texture cache specified by the given key exists.  Calling getTextureCache()
     * automatically creates a cache if it doesn't exist, so this is a means of checking it's there.  We would
     * only use getTextureCache() if we know the cache already exists.
     *
     * @param key The string key of the cache to check
     * @return true if the GL texture cache specified by the given key exists, false otherwise.
     */
    public static boolean cacheExists(String key) {
        return textureCaches.containsKey(key);
    }

    /**
     * maxSize only applies when the cache is created here. Later calls with a different maxSize
     * get the existing cache with its original size.
     */
    public static DynamicTextureCache getTextureCache(String key, int maxSize) {
        DynamicTextureCache textureCache = textureCaches.get(key);

        if (textureCache == null) {
            Gdx.app.log("DynamicTextureCache", "Adding new cache to GLCache");
            textureCache = new DynamicTextureCache(key, maxSize);
            textureCaches.put(key, textureCache);
        }

        return textureCache;
    }

    /**
     * Each cache is disposed before the map is cleared so its GL resources are released, not just
     * dropped.
     */
    private static void clearCaches() {
        for (HashMap.Entry<String, DynamicTextureCache> entry : textureCaches.entrySet()) {
            entry.getValue().dispose();
        }
        textureCaches.clear();
    }

    /**
     * After this, the next getShaders() or getTextureCache() call builds fresh instances.
     */
    public static void dispose() {
        clearCaches();
        if (shadersInstance != null) {
            shadersInstance.dispose();
            shadersInstance = null;
        }
    }

    /**
     * Shaders are created and initialised once, on first use, and reused until dispose() nulls the
     * instance.
     */
    public static Shaders getShaders() {
        if (shadersInstance == null) {
            shadersInstance = new Shaders();
            shadersInstance.initialise();
        }

        return shadersInstance;
    }

    public static void drawToScreen(ScribbleSpriteBatch batch, String cache) {
        drawToScreen(batch, cache, 0, 0);
    }

    public static void drawToScreen(ScribbleSpriteBatch batch, String cache, float x, float y) {

        // This is here to make sure we don't cause a cache to be created if it doesn't already exist.  This
        // matters for the FBO temp caches because we need to be sure texture 0 has an FBO bound to it (I think
        // that's the case when it gets created automatically before any drawing is done on it.  This is a bit
        // of an ugly hack and needs proper fixing at some point.
        if (!cacheExists(cache)) return;


        // Debugging code -- useful for seeing what's on offscreen caches
        final DynamicTextureCache dtc = getTextureCache(cache);

        // The overlay is drawn only for caches that have at least one frame buffer, and only the
        // first one is shown.
        if (dtc.getFrameBuffers().size > 0) {
            // Quarter-size preview, e.g. a 1024x768 frame buffer is drawn at 256x192.
            float ds = 0.25F;
            float w = dtc.getFrameBuffers().get(0).getWidth() * ds;
            float h = dtc.getFrameBuffers().get(0).getHeight() * ds;

            // A translucent black backing goes under the preview so its contents stand out against
            // the scene.
            batch.setColor(0, 0, 0, 0.3f);
            // The negative height draws downwards from the top of the screen and flips the frame
            // buffer image upright.
            batch.draw(BaseAssets.get().dot, x + 0, y + BaseScreen.getScreenHeight(), w, -h);

            // The colour is reset to white so the texture and later batch draws are not tinted.
            batch.setColor(Color.WHITE);
            batch.draw(dtc.getFrameBuffers().get(0).getColorBufferTexture(), x, y + BaseScreen.getScreenHeight(), w, -h);
        }
    }
}
