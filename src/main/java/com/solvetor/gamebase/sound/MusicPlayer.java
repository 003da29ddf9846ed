package com.solvetor.gamebase.sound;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.settings.GameSettings;
import com.solvetor.utils.global.GlobalRand;
import com.solvetor.utils.string.StringUtils;

import java.util.HashMap;

/**
 * This class manages playing background music. One track is played at a time while the previous one fades out. A track can either be played via the
 * {@link #playTrack(String)} method or selected randomly from a list of registered tracks via the {@link #playRandom()} method.
 */
public class MusicPlayer implements Updatable, Music.OnCompletionListener {
	private static final String TAG = "MusicPlayer";

	/**
	 * Volume units per second. Fading from 0 to the default 0.3 target takes 0.3 s.
	 */
	private static final float MUSIC_FADE_SPEED = 1f;

	/** Music tracks that can be played by the MusicPlayer loaded up in the library as {@link MusicData} objects */
	private final HashMap<String, MusicData> tracks;

	/** The track currently playing */
	private MusicData currentTrack;
	private boolean paused;
	private MusicData previousTrack;

	private float currentVolume = 0;
	private float targetVolume = 0.3f;


	/** Creates a new MusicPlayer. Will need tracks registering for it to actually play anything though */
	public MusicPlayer(ScribbleGame game) {
		tracks = new HashMap<String, MusicData>();
		// Registers itself for global updates, so fades advance every frame.
		game.registerGlobalUpdatable(this);
	}

	private boolean shouldPlayMusic() {
		return !paused && GameSettings.get().isMusicOn();
	}

	public float getTargetVolume() {
		return targetVolume;
	}

	public void setTargetVolume(float targetVolume) {
		this.targetVolume = targetVolume;
	}

	/**
	 * Registers a track with the music player so it can be played back by this class
	 *
	 * @param name        The name of the track
	 * @param music       The actual track music object
	 * @param trackLength The length of the track
	 * @param category    The category the track belongs to
	 */
	public void registerTrack(String name, Music music, float trackLength, String category) {
		if (music == null) {
			return;
		}
		// Every registered track loops. Registering the same name again replaces the earlier
		// track.
		music.setLooping(true);
		MusicData data = new MusicData(trackLength, music, category);
		this.tracks.put(name, data);
	}

	/** Plays the track associated with the track name */
	public void playTrack(String trackName) {
		MusicData data = tracks.get(trackName);
		if (data != null) {
			setCurrentTrack(data);
		}
	}

	/**
	 * Plays a random track from the list of available tracks
	 *
	 * @throws RuntimeException if no tracks have been registered
	 */
	public void playRandom() {
		if (tracks.size() == 0) {
			throw new RuntimeException("No tracks registered");
		}
		// HashMap has no index access, so the loop walks the values counting down to the chosen
		// position.
		int target = GlobalRand.nextInt(tracks.size());
		for (MusicData trackData : tracks.values()) {
			if (target == 0) {
				setCurrentTrack(trackData);
				return;
			}
			target--;
		}
		throw new RuntimeException("We should never get here");
	}

	/** Sets the {@link MusicData} object for the current track. These settings are used when playing through the background music */
	private void setCurrentTrack(MusicData currentTrack) {
		// Selecting the current track again does nothing, so it is neither restarted nor faded in
		// again.
		if (currentTrack == this.currentTrack) {
			return;
		}
		// The old track keeps playing, and update fades it out and then stops it.
		if (this.previousTrack != null && this.previousTrack != currentTrack) {
			this.previousTrack.music.stop();
		}
		this.previousTrack = this.currentTrack;
		this.currentTrack = currentTrack;
		this.currentTrack.music.setOnCompletionListener(this);
		// The new track starts silent, and update raises its volume toward targetVolume.
		currentVolume = 0;
		this.currentTrack.music.setVolume(currentVolume);
		play();
	}

	@Override public boolean update(float deltaTime) {
		// While the current track is still fading, this returns before the previous track is
		// touched. The old track therefore fades only after the new one reaches its target: at 0.3
		// that is 0.3 s, then the fade-out begins.
		if (currentTrack != null && currentTrack.music.isPlaying()) {
			if (currentVolume < targetVolume) {
				currentVolume = Math.min(currentVolume + deltaTime * MUSIC_FADE_SPEED, targetVolume);
				currentTrack.music.setVolume(currentVolume);
				return true;
			}
			if (currentVolume > targetVolume) {
				currentVolume = Math.max(currentVolume - deltaTime * MUSIC_FADE_SPEED, targetVolume);
				currentTrack.music.setVolume(currentVolume);
				return true;
			}
		}
		if (previousTrack != null && previousTrack.music.isPlaying()) {
			previousTrack.music.setVolume(Math.max(0, previousTrack.music.getVolume() - deltaTime * MUSIC_FADE_SPEED));
			// The volume is clamped with max(0, ...), so this exact zero test is eventually
			// reached.
			if (previousTrack.music.getVolume() == 0) {
				previousTrack.music.stop();
				previousTrack = null;
			}
			return true;
		}
		return false;
	}

	/**
	 * Start playing the music track. If nothing has been played yet then a random track will begin playing. If this method was called after the {@link #pause()}
	 * method has been called then the same track as before the pause resumes
	 */
	public void play() {
		// paused is cleared first, so shouldPlayMusic depends only on the music setting. With
		// music off and no current track, a random track is still chosen, and the nested play()
		// then stops it.
		paused = false;
		if (!shouldPlayMusic() && currentTrack != null) {
			// Stop as the setting has changed
			currentTrack.music.stop();
			return;
		}
		if (currentTrack == null) {
			// Throws if no tracks are registered. setCurrentTrack calls back into play(), which
			// then plays the chosen track.
			playRandom();
		} else {
			currentTrack.music.play();
		}
	}

	/**
	 * Pauses the current track, so that {@link #play()} can resume it from where it was left off.
	 */
	public void pause() {
		paused = true;
		if (currentTrack != null) {
			currentTrack.music.pause();
		}
	}

	@Override public void onCompletion(Music music) {
		// Do nothing yet
	}

	public void playFromCategory(String category) {
		// If this category is already playing, it keeps playing rather than reshuffling.
		if (currentTrack != null && currentTrack.music.isPlaying() && StringUtils.stringsEqual(currentTrack.category, category)) {
			return;
		}
		Array<MusicData> applicableTracks = new Array<MusicData>();
		for (MusicData musicData : tracks.values()) {
			if (StringUtils.stringsEqual(musicData.category, category)) {
				applicableTracks.add(musicData);
			}
		}
		if (applicableTracks.size == 0) {
			return;
		}
		MusicData newTrack = applicableTracks.get(GlobalRand.nextInt(applicableTracks.size));
		if (currentTrack == newTrack) {
			play();
		} else {
			setCurrentTrack(newTrack);
		}
	}


	/** A simple class that stores a track object alongside track length */
	private static class MusicData {
		/** The length of the track */
		private final float trackLength;
		/** A libGDX track object */
		private final Music music;
		private final String category;

		private MusicData(float trackLength, Music music, String category) {
			this.trackLength = trackLength;
			this.music = music;
			this.category = category;
		}
	}
}
