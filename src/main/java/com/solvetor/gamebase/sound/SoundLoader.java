package com.solvetor.gamebase.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;

public class SoundLoader implements Disposable {
	private static final String TAG = "SoundLoader";

	/**
	 * Filled on the loader thread. Read these maps only after isComplete returns true.
	 */
	private ObjectMap<String, GameSound> loadedSounds;
	private ObjectMap<String, Music> loadedMusic;
	private volatile float progress;
	private volatile boolean isComplete;

	public SoundLoader() {
		loadedSounds = new ObjectMap<String, GameSound>();
		loadedMusic = new ObjectMap<String, Music>();
		this.isComplete = false;
	}

	/** Returns the float between 0 and 1 of the current loading progress */
	public float getProgress() {
		return progress;
	}

	/**
	 * Returns immediately. Poll getProgress and isComplete to follow the load.
	 */
	public void loadSounds(Array<String> soundFileNames, Array<String> musicFileNames) {
		// Reset before the thread starts, so callers polling isComplete don't see a previous
		// load's completion.
		isComplete = false;
		// Load the sounds on a separate thread because this takes time
		GwtHelper.get().runThreaded(new Runnable() {
			@Override public void run() {
				loadSoundsThreaded(soundFileNames, musicFileNames);
			}
		}, "sound-loader", true, true);
	}

	/**
	 * Loads up the sounds and music passed into the method into memory
	 */
	private void loadSoundsThreaded(Array<String> soundFileNames, Array<String> musicFileNames) {
		// Loads up the sound files
		float total = soundFileNames.size + musicFileNames.size;
		float count = 0;
		for (String soundFileName : soundFileNames) {
			try {
				// GameSound logs its own load failures, so a missing sound file is still stored
				// and counted, and playing it does nothing.
				loadedSounds.put(soundFileName, new GameSound(soundFileName));
				// On desktop, an .ogg sound with no matching .wav is only logged and still loaded.
				if (GdxUtils.isDesktop() && soundFileName.toLowerCase().contains(".ogg") &&
						!Gdx.files.internal(soundFileName.toLowerCase().replace(".ogg", ".wav")).exists()) {
					Logger.error(TAG, "***** .wav file does not exist for '" + soundFileName + "' *****", false);
				}
				count++;
				progress = count / total;
			} catch (Exception e) {
				ErrorHandler.logError(e, true);
			}
		}
		for (String musicFileName : musicFileNames) {
			try {
				loadedMusic.put(musicFileName, Gdx.audio.newMusic(Gdx.files.internal(musicFileName)));
				count++;
				progress = count / total;
			} catch (Exception e) {
				ErrorHandler.logError(e, true);
			}
		}
		isComplete = true;
	}

	@Override public void dispose() {
		for (GameSound gameSound : loadedSounds.values()) {
			gameSound.dispose();
		}
		for (Music music : loadedMusic.values()) {
			music.dispose();
		}
		// Cleared after disposal, so getSound and getMusic return null afterwards.
		loadedSounds.clear();
		loadedMusic.clear();
	}

	public boolean isComplete() {
		return isComplete;
	}

	/** Returns the GameSound object associated with the sound name. If the sound was not found in the loaded sounds then null is returned */
	public GameSound getSound(String name) {
		return loadedSounds.get(name);
	}

	/** Returns the Music object associated with the sound name. If the music was not found in the loaded music then null is returned */
	public Music getMusic(String name) {
		return loadedMusic.get(name);
	}
}
