package com.solvetor.exquisitecorpse;

import android.content.Intent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingSegment;
import com.solvetor.backendshared.controls.drawing.DrawingToByteWriter;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.backendshared.requests.SyncUserRequest;
import com.solvetor.backendshared.requests.exquisitecorpse.ImageUploadRequest;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.string.StringUtils;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A player of the game on the phone stand-in, for tests of the jobs that use the game's server: a fresh
 * install launched through AndroidLauncher, taps on what the screen shows, and drawings and users the
 * server stand-in holds before the game asks for them. As a rule it closes the game after each test.
 */
public class Play extends ExternalResource {
    /** Tutorial pages hidden by hideTutorials: all but the one an upload without a shared edge shows. */
    private static final String[] TUTORIAL_PAGES = {"tutorial-new-drawing-layout", "tutorial-new-drawing-start",
            "tutorial-draw-screen-canvas", "tutorial-draw-screen-colour", "tutorial-draw-screen-brush", "tutorial-shared-region",
            "tutorial-extend-region", "tutorial-undo-redo", "tutorial-upload", "tutorial-back", "tutorial-layer", "tutorial-pipette"};

    public final Device device = new Device(null);

    /** The game started by the intent for uri (null: from the launcher) as a new process starts it: the game keeps
     * LocalData for the whole process, so what another test's game left there is dropped and loaded again from this
     * install's files. */
    public Play launch(String uri) {
        field(LocalData.class, null, "instance", null);
        device.launch(Device.launchIntent(uri));
        return this;
    }

    /** Closes the game and leaves LocalData to be loaded by the next test's own game. */
    @Override
    protected void after() {
        device.close();
        field(LocalData.class, null, "instance", null);
    }

    public static String url() {
        return "http://127.0.0.1:" + Device.server().getPort() + "/";
    }

    public static String link(String parentId) {
        return url() + "ec?parent=" + parentId;
    }

    public static ECUser me() {
        return ExquisiteCorpseGame.getUserManager().getMe();
    }

    /** Marks the tutorial pages as not to show again, as a player who has seen them would. */
    public Play hideTutorials() {
        for (String page : TUTORIAL_PAGES)
            LocalData.get().addDontShowTutorialPage(page);
        return this;
    }

    /** Closes the first menu's "How it works" dialog when it is there (it shows once a process). */
    public Play closeHowItWorks() {
        BaseControl dialog = named("IconDialog");
        if (dialog != null) {
            device.tap(dialog);
            device.await();
        }
        return this;
    }

    /** Lets dialogs slide into place, then taps the control showing text (or of that class) and waits. */
    public Play tap(String text) {
        device.phone.frames(40);
        BaseControl control = device.find(text);
        device.tap(control != null ? control : control(text));
        device.await();
        return this;
    }

    public Play step(String line) {
        device.step(line);
        return this;
    }

    public BaseControl control(String name) {
        BaseControl control = named(name);
        assertNotNull("no " + name + " on " + device.describe(), control);
        return control;
    }

    /** The visible control on the screen whose name or class is name, or null. */
    private BaseControl named(String name) {
        return device.screen() instanceof ContainerScreen ? named(((ContainerScreen) device.screen()).getChildren(), name) : null;
    }

    private static BaseControl named(Array<BaseControl> controls, String name) {
        for (BaseControl control : controls) {
            if (!control.isVisible()) continue;
            if (name.equals(control.getName()) || name.equals(control.getClass().getSimpleName())) return control;
            BaseControl found = control instanceof Container ? named(((Container) control).getContainer().getChildren(), name) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The requests served since mark (a count of served()) whose line contains text. */
    public static List<String> served(int mark, String text) {
        List<String> served = Device.server().served();
        return served.subList(mark, served.size()).stream().filter(s -> s.contains(text)).collect(Collectors.toList());
    }

    public static int mark() {
        return Device.server().served().size();
    }

    /** The text-share intents (EXTRA_TEXT of the chooser's SEND) the game started since the last call. */
    public List<String> sharedTexts() {
        return device.startedIntents().stream().map(i -> ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT))
                .collect(Collectors.toList());
    }

    /** A part of count parts that "someone" drew and the server holds, extending down after parents; its id. */
    public static String serverDrawing(int count, String... parents) {
        new GwtUnsafeHelper();
        String id = StringUtils.getUniqueId();
        DrawingSettings settings = new DrawingSettings(id, Color.WHITE, DrawingSettings.ExtendDirection.Bottom, count);
        for (String parent : parents)
            settings.addParentImageId(parent);
        settings.addArtist("someone");
        DrawingData data = new DrawingData();
        data.metadata.putJson("data", settings);
        data.setBackgroundFloatColour(Color.WHITE);
        for (int layer = 0; layer < 2; layer++) {
            DrawingSegment segment = new DrawingSegment();
            segment.Colour = Color.BLACK.toFloatBits();
            segment.Size = 10;
            segment.Points.add(new Vector2(0.1f, 0.5f), new Vector2(0.6f, 0.97f));
            Array<DrawingSegment> segments = new Array<>();
            segments.add(segment);
            data.layerSegments.add(segments);
        }
        post("ec/image-upload", new ImageUploadRequest(id, DrawingToByteWriter.getBytes(data, true).getBytes()));
        return id;
    }

    /** Syncs user to the server as another device of that player would. */
    public static void serverUser(ECUser user) {
        post("syncuser", new SyncUserRequest(GameId.EXQUISITE_CORPSE, user));
    }

    public static void post(String service, Object request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + "service/" + service).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonManager.getString(request, false).getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(service, 200, connection.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads (value == GET) or sets a field the game keeps to itself. */
    public static final Object GET = new Object();

    public static Object field(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (value == GET) return field.get(owner);
            field.set(owner, value);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return field(type, owner, name, GET);
            } catch (IllegalStateException e) {
                // declared higher up
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
