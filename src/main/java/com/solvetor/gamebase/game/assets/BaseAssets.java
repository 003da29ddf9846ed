/*
 * Collects asset file names from subclass hooks, queues them for loading, and then publishes the
 * loaded regions and fonts through public fields. queue() runs the four add hooks and sets the
 * loading flag. It then creates the default font and error listener, starts the sound loader, and
 * queues atlases and fonts on the AssetManager. load() is polled until both the manager and the
 * sound loader report done, and then loadingComplete() registers the atlases and calls
 * setAssetFields(). One shared instance is held statically through setGlobalAssets and get.
 */
package com.solvetor.gamebase.game.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.gamebase.rendering.fonts.GradientFontHelper;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.sound.GameSound;
import com.solvetor.gamebase.sound.SoundLoader;
import com.solvetor.utils.errorhandling.ErrorHandler;

public abstract class BaseAssets {

    public final static String GAME_GL_CACHE_NAME = "game";
    public final static String TEXT_CACHE_NAME = "text";

    /**
     * Shared instance returned by get(); it stays null until setGlobalAssets is called.
     */
    protected static BaseAssets globalAssets;

    public static BaseAssets get() {
        return globalAssets;
    }

    public static void setGlobalAssets(BaseAssets globalAssets) {
        BaseAssets.globalAssets = globalAssets;
    }

    protected AssetManager manager = new AssetManager();

    /**
     * True from queue() until loadingComplete() finishes registering atlases.
     */
    private boolean loading;

    public TextureRegion star;

    public TextureRegion dot;
    public TextureRegion dotWithTransparency;

    public TextureRegion infoIcon;
    public BitmapFont arial15;

    public TextureRegion lineEnd;
    public TextureRegion lineMiddle;

    public StrokeFontHelper strokeFont;
    public GradientFontHelper gradientFont;

    public TextureRegion coinFlat;
    public TextureRegion coins100;
    public TextureRegion coins550;
    public TextureRegion coins1200;
    public TextureRegion coins2500;
    public TextureRegion coins6000;

    public com.badlogic.gdx.utils.ObjectMap<String, TextureRegion> flags = new com.badlogic.gdx.utils.ObjectMap<String, TextureRegion>();

    public TextureRegion shopPanel;

    public TextureRegion anonUser;

    public TextureRegion discountBanner;
    public TextureRegion noAds;

    public BaseAssets() {
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Pack and font entries are bare names that get the packs/ or fonts/ prefix and the graphics/
     * root in queue(); sound and music entries are already full paths with extensions.
     */
    private final Array<String> texturePackFileNames = new Array<String>();
    private final Array<String> fontFileNames = new Array<String>();
    private final Array<String> soundFileNames = new Array<String>();
    private final Array<String> musicFileNames = new Array<String>();

    public void addTexturePack(String packName) {
        texturePackFileNames.add(packName);
    }

    public void addFont(String packName) {
        fontFileNames.add(packName);
    }

    /**
     * Rejects any name containing a dot and adds the folder and platform extension itself, so
     * "click" becomes sound/click.wav on iOS and sound/click.ogg elsewhere; loadSound builds the
     * same path, so the names passed to both must match.
     */
    public void addSound(String soundName) {
        if (soundName.contains(".")) {
            throw new RuntimeException("Don't pass extensions with sound files. The loaded will append the correct extension.");
        }
        soundFileNames.add("sound/" + soundName + getSoundExtension());
    }

    private String getSoundExtension() {
        return Gdx.app.getType() == Application.ApplicationType.iOS ? ".wav" : ".ogg";
    }

    /**
     * Same scheme as sounds: "theme" becomes music/theme.mp3 on iOS and music/theme.ogg elsewhere,
     * matching the path loadMusic later builds.
     */
    public void addMusic(String musicName) {
        if (musicName.contains(".")) {
            throw new RuntimeException("Don't pass extensions with music files. The loaded will append the correct extension.");
        }
        musicFileNames.add("music/" + musicName + getMusicExtension());
    }

    private String getMusicExtension() {
        return Gdx.app.getType() == Application.ApplicationType.iOS ? ".mp3" : ".ogg";
    }

    /**
     * Weights the two loaders equally, so manager progress 1.0 with sound progress 0.5 gives 0.75;
     * it needs queue() first, because soundLoader is only assigned there.
     */
    public float getLoadingProgress() {
        return (manager.getProgress() + soundLoader.getProgress()) * 0.5f;
    }

    /**
     * The subclass hooks run first so that every name list is complete before any load is started.
     */
    public void queue() {
        addTexturePacks();
        addFonts();
        addSounds();
        addMusic();

        loading = true;
        // Runs before any manager.load call, so the error listener is attached before queued
        // assets begin loading.
        initialise();

        soundLoader = new SoundLoader();
        soundLoader.loadSounds(soundFileNames, musicFileNames);

        for (String fileName : texturePackFileNames) {
            manager.load(getFileName("packs/" + fileName), TextureAtlas.class);
        }

        for (String fileName : fontFileNames) {
            manager.load(getFileName("fonts/" + fileName), BitmapFont.class);
        }
    }

    /**
     * Every asset path goes through this one method (queue, loadingComplete, loadFont), so the
     * manager keys stay consistent; for example packs/ui.atlas becomes graphics/packs/ui.atlas.
     */
    protected String getFileName(String baseName) {
        return "graphics/" + baseName;
    }

    private SoundLoader soundLoader;

    private void initialise() {
        arial15 = new BitmapFont(); //Default LibGDX font.
        arial15.setUseIntegerPositions(false);
        // Linear filtering together with non-integer positions lets the font draw smoothly at
        // fractional coordinates and scales.
        arial15.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        manager.setErrorListener(new AssetErrorListener() {
            @Override
            public void error(AssetDescriptor asset, Throwable throwable) {
                ErrorHandler.logError(throwable, true);
            }
        });
    }

    /**
     * Each call advances the manager by one step, so it must be called repeatedly until it returns
     * true; the sound loader is only checked once the manager reports finished.
     */
    public boolean load() {
        return manager.update() && soundLoader.isComplete();
    }

    /**
     * Keyed by full file location and filled only in loadingComplete(), so loadRegion finds
     * nothing before loading has completed.
     */
    private final ObjectMap<String, com.badlogic.gdx.graphics.g2d.TextureAtlas> atlases = new ObjectMap<String, com.badlogic.gdx.graphics.g2d.TextureAtlas>();

    /**
     * Returns the first atlas match in map iteration order, so when two atlases share a region
     * name the one returned depends on that order; it throws if no atlas has the region.
     */
    protected TextureRegion loadRegion(String name) {
        for (com.badlogic.gdx.graphics.g2d.TextureAtlas atlas : atlases.values()) {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion result = atlas.findRegion(name);
            if (result != null) {
                return result;
            }
        }

        throw new GdxRuntimeException("Unable to find region " + name);
    }

    /**
     * Only packs the manager reports as loaded are registered, and a failing pack is logged and
     * skipped, so its regions surface later as loadRegion errors; setAssetFields runs last so
     * subclasses can use loadRegion and loadFont.
     */
    public void loadingComplete() {
        for (String fileName : texturePackFileNames) {
            try {
                String fileLocation = getFileName("packs/" + fileName);
                if (manager.isLoaded(fileLocation)) {
                    com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = manager.get(fileLocation);
                    atlases.put(fileLocation, atlas);

                    for (Texture texture : atlas.getTextures()) {
                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    }
                }
            }
            catch (Exception e) {
                ErrorHandler.logError(e, false);
            }
        }

        loading = false;
        strokeFont = new StrokeFontHelper("font");
        setAssetFields();
    }

    /**
     * manager.get throws unless this font was added through addFonts and loading has finished; the
     * font gets the same smoothing setup as the default font.
     */
    protected BitmapFont loadFont(String name) {
        BitmapFont font = manager.get(getFileName("fonts/" + name));
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        return font;
    }

    /**
     * Rebuilds the exact path addSound stored and throws if the sound loader has nothing under it.
     */
    public GameSound loadSound(String soundEffect) {
        String effectToLoad = "sound/" + soundEffect + getSoundExtension();
        GameSound sound = soundLoader.getSound(effectToLoad);
        if (sound == null) {
            throw new RuntimeException("Sound not found. '" + effectToLoad + "'.");
        }
        return sound;
    }

    public Music loadMusic(String track) {
        return soundLoader.getMusic("music/" + track + getMusicExtension());
    }

    /**
     * queue() calls these hooks in the order texture packs, fonts, sounds, music;
     * loadingComplete() calls setAssetFields().
     */
    public abstract void addSounds();
    public abstract void addMusic();

    public abstract void addTexturePacks();
    public abstract void addFonts();

    public abstract void setAssetFields();

}
