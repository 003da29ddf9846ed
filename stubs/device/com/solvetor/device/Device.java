// Stand-in for the person holding the phone: launches the game's AndroidLauncher under Robolectric
// with the server stand-in running, plays the script steps DESIGN.md lists through the Phone, and
// reports what a person would see: the screen and its dialogs, the controls on it, the requests the
// server served, the intents the app started and the notifications it posted.
package com.solvetor.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.solvetor.backend.GameServer;
import com.solvetor.exquisitecorpse.AndroidLauncher;
import com.solvetor.exquisitecorpse.ECMessagingService;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.gamebase.screens.LoadingScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Device {
	private static GameServer server;

	public final Phone phone = new Phone();
	public ActivityController<AndroidLauncher> controller;
	private final PrintStream out;
	private final Bundle pendingExtras = new Bundle();
	private int servedShown;
	private int notificationsShown;

	/** out receives the transcript; null keeps it quiet (tests read the state instead). */
	public Device (PrintStream out) {
		this.out = out;
	}

	/** The server stand-in, started once per run on the port of "app-engine-url" in the game's assets
	 * data/settings.json. */
	public static synchronized GameServer server () {
		if (server == null) {
			server = new GameServer();
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data/settings.json")) {
				server.start(URI.create(new JsonReader().parse(in).getString("app-engine-url")).getPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** A launcher intent, or a VIEW intent for uri when it is not null. */
	public static Intent launchIntent (String uri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class);
		if (uri == null) {
			intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
		}
		return intent;
	}

	/** Cold start: the activity is created with intent, the surface appears and loading plays out. */
	public void launch (Intent intent) {
		servedShown = server().served().size();
		controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
		phone.start();
		for (int i = 0; i < 1200 && (screen() == null || screen() instanceof LoadingScreen); i++) {
			if (i == 0 && out != null) print("== launch " + intent.toUri(0) + "\nscreen: " + describe());
			phone.frames(1);
		}
		await();
		report("start");
	}

	/** The person closes the game for good (as the back key does on a phone): the activity finishes, then is
	 * paused, stopped and destroyed while the GL thread delivers the game's pause and dispose, which hides its
	 * screen. A later launch in the same run then starts clean. Does nothing before a launch or once closed. */
	public void close () {
		if (controller == null || controller.get().isDestroyed()) return;
		controller.get().finish();
		phone.pause(() -> controller.pause().stop().destroy());
	}

	/** The current libGDX screen. */
	public Screen screen () {
		return ScribbleGame.getGame() == null ? null : ScribbleGame.getGame().getScreen();
	}

	/** Plays frames until background work and requests are done: no worker thread running and no new
	 * request served for half a second of frames, at most 20 seconds. */
	public void await () {
		int quiet = 0;
		int served = server().served().size();
		for (int i = 0; i < 1250 && quiet < 30; i++) {
			phone.frames(1);
			int now = server().served().size();
			quiet = busy() || now != served ? 0 : quiet + 1;
			served = now;
		}
	}

	private static boolean busy () {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread == Thread.currentThread() || !thread.isAlive()) continue;
			Thread.State state = thread.getState();
			String name = thread.getName();
			boolean idleNet = name.startsWith("NetThread") && state != Thread.State.RUNNABLE;
			boolean worker = !thread.isDaemon() || name.startsWith("NetThread") || name.equals("download-image")
				|| name.equals("segment-loader");
			if (worker && !idleNet && !system(thread)) return true;
		}
		return false;
	}

	private static boolean system (Thread thread) {
		ThreadGroup group = thread.getThreadGroup();
		String name = thread.getName();
		return group == null || "system".equals(group.getName()) || name.startsWith("GLThread") || name.equals("main")
			|| name.startsWith("Time-limited test") || name.startsWith("SDK ") || name.startsWith("Robolectric")
			|| name.startsWith("HTTP-Dispatcher") || name.startsWith("DestroyJavaVM") || name.startsWith("process reaper")
			|| name.startsWith("surefire") || name.startsWith("Signal") || name.startsWith("Finalizer")
			|| name.startsWith("Reference Handler") || name.startsWith("Common-Cleaner")
			// Android's SharedPreferences writers, idle once made
			|| name.equals("queued-work-looper") || name.startsWith("SharedPreferences")
			|| name.equals("HeadlessApplication"); // a libGDX headless app of an earlier test in the same run
	}

	/** One script step, as DESIGN.md lists them; then the report of what changed. */
	public void step (String line) {
		String[] w = line.trim().split("\\s+");
		if (w[0].isEmpty() || w[0].startsWith("#")) return;
		if (!w[0].equals("extra") && !w[0].equals("intent") && !pendingExtras.isEmpty()) deliver(null);
		switch (w[0]) {
		case "frames": phone.frames(Integer.parseInt(w[1])); break;
		case "tap": phone.tap(f(w[1]), f(w[2])); break;
		case "press": phone.press(f(w[1]), f(w[2]), Long.parseLong(w[3])); break;
		case "drag": phone.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
		case "key": phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase())); break;
		case "type": phone.type(line.trim().substring(4).trim()); break;
		case "extra": put(pendingExtras, w[1]); return;
		case "intent": deliver(w[1]); break;
		case "push": push(java.util.Arrays.copyOfRange(w, 1, w.length)); break;
		case "pause": phone.pause(controller::pause); break;
		case "resume": controller.resume(); phone.frames(2); break;
		case "destroy": phone.pause(() -> controller.pause().stop().destroy()); break;
		case "wait": await(); break;
		case "show": break;
		default: throw new IllegalArgumentException("Unknown step: " + line);
		}
		report(line.trim());
		if (w[0].equals("show") && out != null) print(show());
	}

	private static float f (String s) {
		return Float.parseFloat(s);
	}

	private static void put (Bundle bundle, String keyValue) {
		int eq = keyValue.indexOf('=');
		bundle.putString(keyValue.substring(0, eq), keyValue.substring(eq + 1));
	}

	/** A new intent to the running activity (onNewIntent): VIEW uri ("-" for none), with the extras given before. */
	public void deliver (String uri) {
		Intent intent = launchIntent(uri == null || uri.equals("-") ? null : uri);
		intent.putExtras(pendingExtras);
		pendingExtras.clear();
		controller.newIntent(intent);
		await();
	}

	/** A data message from the push service, handed to the app's messaging service. */
	public void push (String... keyValues) {
		Bundle data = new Bundle();
		for (String keyValue : keyValues)
			put(data, keyValue);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECMessagingService.class).putExtras(data);
		Robolectric.buildService(ECMessagingService.class, intent).create().startCommand(0, 1);
		phone.frames(1);
	}

	/** The current screen's controls, one a line: class, bounds (left, top, width, height in screen pixels, y
	 * down), text where there is one; dialogs are marked. */
	public String show () {
		StringBuilder sb = new StringBuilder("controls of " + name(screen()) + ":\n");
		if (screen() instanceof ContainerScreen)
			list(((ContainerScreen)screen()).getChildren(), 1, sb);
		return sb.toString();
	}

	private void list (Array<BaseControl> controls, int depth, StringBuilder sb) {
		for (BaseControl control : controls) {
			if (!control.isVisible()) continue;
			float top = phone.graphics().getHeight() - control.getScreenBottom() - control.getHeight();
			sb.append("  ".repeat(depth)).append(control instanceof Dialog ? "dialog " : "")
				.append(name(control)).append(String.format(" [%.0f, %.0f, %.0f x %.0f]", control.getScreenLeft(), top,
					control.getWidth(), control.getHeight()));
			String text = text(control);
			if (text != null && !text.isEmpty()) sb.append(" \"").append(text).append('"');
			sb.append('\n');
			if (control instanceof Container) list(((Container)control).getContainer().getChildren(), depth + 1, sb);
		}
	}

	/** The first control on the current screen (or in its dialogs) whose text is text, or null. */
	public BaseControl find (String text) {
		return screen() instanceof ContainerScreen ? find(((ContainerScreen)screen()).getChildren(), text) : null;
	}

	private BaseControl find (Array<BaseControl> controls, String text) {
		for (BaseControl control : controls) {
			if (!control.isVisible()) continue;
			if (text.equals(text(control))) return control;
			if (control instanceof Container) {
				BaseControl found = find(((Container)control).getContainer().getChildren(), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps the middle of control. */
	public void tap (BaseControl control) {
		phone.tap(control.getScreenLeft() + control.getWidth() / 2,
			phone.graphics().getHeight() - control.getScreenBottom() - control.getHeight() / 2);
	}

	private static String text (BaseControl control) {
		for (String getter : new String[] {"getText", "getMessage"}) {
			try {
				Object text = control.getClass().getMethod(getter).invoke(control);
				return text == null ? null : text.toString();
			} catch (ReflectiveOperationException e) {
				// no such text
			}
		}
		return null;
	}

	private static String name (Object o) {
		if (o == null) return "none";
		Class<?> c = o.getClass();
		while (c.getSimpleName().isEmpty())
			c = c.getSuperclass();
		return c.getSimpleName();
	}

	/** The screen and its dialogs, e.g. "MenuScreen + dialog RatingDialog". */
	public String describe () {
		StringBuilder sb = new StringBuilder(name(screen()));
		if (screen() instanceof ContainerScreen)
			for (BaseControl control : ((ContainerScreen)screen()).getChildren())
				if (control instanceof Dialog && control.isVisible()) sb.append(" + dialog ").append(name(control));
		return sb.toString();
	}

	/** Intents the app started since the last call. */
	public List<Intent> startedIntents () {
		List<Intent> intents = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			intents.add(intent);
		return intents;
	}

	/** Every notification the app has posted and not cancelled. */
	public static List<Notification> notifications () {
		NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private void report (String step) {
		if (out == null) return;
		print("== " + step);
		print("screen: " + describe());
		List<String> served = server().served();
		for (; servedShown < served.size(); servedShown++)
			print("served: " + served.get(servedShown));
		for (Intent intent : startedIntents())
			print("intent started: " + intent.toUri(0) + extras(intent));
		List<Notification> notifications = notifications();
		for (; notificationsShown < notifications.size(); notificationsShown++) {
			Notification n = notifications.get(notificationsShown);
			print("notification posted: channel " + n.getChannelId() + ", \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "\", \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
		}
	}

	private static String extras (Intent intent) {
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Intent shown = inner != null ? inner : intent;
		Bundle extras = shown.getExtras();
		if (extras == null) return "";
		StringBuilder sb = new StringBuilder(inner != null ? " (chooser for " + inner.getAction() + ")" : "");
		for (String key : extras.keySet())
			sb.append(" [").append(key).append('=').append(extras.get(key)).append(']');
		return sb.toString();
	}

	private void print (String text) {
		out.println(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text);
		out.flush();
	}
}
