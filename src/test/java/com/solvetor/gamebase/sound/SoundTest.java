package com.solvetor.gamebase.sound;

import android.os.Environment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.solvetor.gamebase.OnDevice;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.settings.GameSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * Sounds and music a game registers, loaded by the engine through libGDX's Android audio. Robolectric
 * shadows SoundPool (it records each play) and MediaPlayer (it keeps the playing state), and opens no
 * asset of the assets folder as a file descriptor, which Android audio needs. So the test puts its
 * small sound files where Android keeps a game's internal files beyond its APK: an APK expansion file,
 * which libGDX's Android files read internal paths from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundTest {
    @Rule public final OnDevice d = new OnDevice();

    /** A game's assets with one sound and two tracks. */
    static class Sounds extends BaseAssets {
        @Override public void addSounds() { addSound("click"); }
        @Override public void addMusic() { addMusic("theme"); addMusic("calm"); }
        @Override public void addTexturePacks() { }
        @Override public void addFonts() { }
        @Override public void setAssetFields() { }
    }

    @Test
    public void loadedSoundsPlayWhenSoundIsOnAndTracksPlayPauseAndCrossFade() throws IOException, InterruptedException {
        internalFiles("sound/click.ogg", "music/theme.ogg", "music/calm.ogg");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        Sounds sounds = new Sounds();
        sounds.queue();
        for (int i = 0; i < 100 && !sounds.load(); i++) d.frames(1);
        assertEquals(1, sounds.getLoadingProgress(), 0);

        GameSound click = sounds.loadSound("click");
        List<?> played = ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(Gdx.audio, "soundPool")), "playedSounds");
        click.play(0.5f);
        assertEquals(1, played.size());
        assertEquals(0.5f, ReflectionHelpers.<Float>getField(played.get(0), "leftVolume"), 0);
        GameSettings.get().setSoundOn(false);
        d.frames(1);
        click.play();
        assertEquals(1, played.size());
        GameSettings.get().setSoundOn(true);
        Thread.sleep(20); // a play within 10 ms of the last one is dropped
        click.play();
        assertEquals(2, played.size());

        MusicPlayer player = ScribbleGame.musicPlayer;
        Music theme = sounds.loadMusic("theme"), calm = sounds.loadMusic("calm");
        player.registerTrack("theme", theme, 60, "menu");
        player.registerTrack("calm", calm, 60, "game");
        player.playTrack("theme");
        d.frames(30);
        assertTrue(theme.isPlaying() && theme.isLooping());
        assertEquals(player.getTargetVolume(), theme.getVolume(), 0);
        player.pause();
        assertFalse(theme.isPlaying());
        player.play();
        assertTrue(theme.isPlaying());
        player.playFromCategory("game");
        d.frames(60);
        assertTrue(calm.isPlaying());
        assertEquals(player.getTargetVolume(), calm.getVolume(), 0);
        assertFalse(theme.isPlaying());
    }

    /** Writes the files, stored uncompressed, into the app's main APK expansion file and has libGDX read it. */
    private static void internalFiles(String... paths) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        byte[] data = new byte[64]; // the shadows read no audio data
        CRC32 crc = new CRC32();
        crc.update(data);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.1." + pkg + ".obb")))) {
            for (String path : paths) {
                ZipEntry entry = new ZipEntry(path);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        assertTrue(((AndroidFiles) Gdx.files).setAPKExpansion(1, 0));
    }
}
