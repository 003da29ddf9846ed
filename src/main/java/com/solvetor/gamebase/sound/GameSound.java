package com.solvetor.gamebase.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.settings.GameSettings;
import com.solvetor.utils.errorhandling.ErrorHandler;

/**
 * A wrapper around the libGDX Sound class that deals with playing sounds.<br>
 */
public class GameSound implements Disposable {
	public static boolean soundOn = true;

	public Sound sound;
	/**
	 * Earliest time, in ms, at which the sound may play again. It starts at construction time, so
	 * the first play is allowed.
	 */
	private long nextPlayTime;

	/**
	 * Loads the sound file
	 *
	 * @param filename The name of the file to load
	 */
	public GameSound(String filename) {
		this.nextPlayTime = TimeUtils.millis();
		loadSound(filename);
	}

	/**
	 * Loads the sound pointed to by the filename parameter
	 *
	 * @param filename The name of the file to load
	 */
	private void loadSound(String filename) {
		try {
			sound = Gdx.audio.newSound(Gdx.files.internal(filename));
		} catch (Exception e) {
			// A failed load is only logged and leaves sound null, so later play calls do nothing.
			ErrorHandler.logError(e, false);
		}
	}

	/** Plays the sound with default parameters */
	public void play() {
		playSound(1, 1, 0);
	}

	/** Plays the sound with custom parameters */
	public void play(float volume, float pitch, float pan) {
		playSound(volume, pitch, pan);
	}

	/** Plays the sound with custom volume */
	public void play(float volume) {
		playSound(volume, 1, 0);
	}

	/**
	 * Plays the sound with the given parameters.<br>
	 * If sound is off then the sound will not play at all
	 *
	 * @param volume The volume to play the sound
	 */
	public void playSound(float volume, float pitch, float pan) {
		if (!GameSettings.get().isSoundOn() || sound == null) {
			return;
		}

		// Calls arriving within 10 ms of the previous play are dropped silently.
		if (nextPlayTime > TimeUtils.millis()) {
			return;
		}

		try {
			sound.play(volume, pitch, pan);
		} catch (Exception e) {
			ErrorHandler.logError(e, true);
		}
		// Short delay before the sound can be played again, so it is not started several times at once
		nextPlayTime = TimeUtils.millis() + 10l;
	}

	@Override public void dispose() {
		if (sound != null) {
			sound.dispose();
			// Nulling the sound makes a second dispose and any later play calls do nothing.
			sound = null;
		}
	}
}
