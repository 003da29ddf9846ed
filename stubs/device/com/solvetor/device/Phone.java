// Stand-in for the phone's GL thread, screen and fingers: GLSurfaceView's GLThread, which on a phone
// calls the renderer (libGDX's AndroidGraphics) once the surface exists and then once per vsync, and
// the touch screen and keys that feed the activity's view. Under Robolectric the surface never
// exists, so the GLThread runs only the events queued to it; this class plays its part on the main (test) thread for an
// AndroidApplication activity that is already set up (e.g. Robolectric.buildActivity(...).setup()),
// with NoGL20 as the GPU. Frames are paced at about 60 a second and each advances Robolectric's
// clock by the same time and runs the main looper's due work, so libGDX's delta time, TimeUtils,
// Timer and Android's Handler delays all move together. Coordinates are screen pixels as Android
// gives them (origin top left, y down).
package com.solvetor.device;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	/** One frame: about 60 frames a second. */
	public static final long FRAME_MS = 16;
	/** A drag moves the finger about this many pixels per frame. */
	public static final float DRAG_STEP_PX = 20;

	private NoGL20 gl;
	private GL10 gl10;
	private long lastFrameNanos;
	private long downTime;

	/** The GPU stand-in in use since start (null before). */
	public NoGL20 gl () {
		return gl;
	}

	/** The AndroidGraphics of the current libGDX activity (Gdx.graphics). */
	public AndroidGraphics graphics () {
		return (AndroidGraphics)Gdx.graphics;
	}

	/** The surface appears with the size of the game's view as Robolectric laid it out (the display's size,
	 * e.g. 720 x 1280 under @Config(qualifiers = "w360dp-h640dp-xhdpi")): start(view width, view height). */
	public void start () {
		View view = graphics().getView();
		start(view.getWidth(), view.getHeight());
	}

	/** The surface appears, width x height pixels: onSurfaceCreated with NoGL20 as Gdx.gl and Gdx.gl20, then
	 * onSurfaceChanged, which on the first call runs the game's create() and then resize(width, height). */
	public void start (int width, int height) {
		AndroidGraphics graphics = graphics();
		gl = new NoGL20();
		gl10 = gl.gl10();
		// Set before onSurfaceCreated: its setupGL makes a native AndroidGL20 only while the graphics have no GL20.
		graphics.setGL20(gl);
		graphics.onSurfaceCreated(gl10, eglConfig());
		graphics.setGL20(gl);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		graphics.onSurfaceChanged(gl10, width, height);
		idle();
	}

	/** The surface changes size (e.g. rotation): onSurfaceChanged, so the game's resize(width, height). */
	public void resize (int width, int height) {
		graphics().onSurfaceChanged(gl10, width, height);
		idle();
	}

	/** Plays n frames: each runs posted runnables, delivers input, renders, then runs the main looper's due work. */
	public void frames (int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** A finger down and up at (x, y), a frame after each. */
	public void tap (float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A finger held still at (x, y) for ms milliseconds (frames play meanwhile), then lifted. */
	public void press (float x, float y, long ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames((int)Math.max(0, (ms + FRAME_MS - 1) / FRAME_MS - 1));
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A finger down at (x1, y1), moved in a straight line to (x2, y2) about DRAG_STEP_PX per frame, lifted there. */
	public void drag (float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		int steps = Math.max(1, Math.round((float)Math.hypot(x2 - x1, y2 - y1) / DRAG_STEP_PX));
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** A key (android.view.KeyEvent.KEYCODE_...) pressed and released, then a frame. Keys go to the activity
	 * as the phone sends them, so a key the game does not catch (e.g. BACK) reaches the activity's default. */
	public void key (int keyCode) {
		long now = SystemClock.uptimeMillis();
		dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		dispatch(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		frame();
	}

	/** Text from the on-screen keyboard: one KeyEvent carrying the characters (as an input method commits
	 * text), which the game receives as keyTyped per character; then a frame. */
	public void type (String text) {
		dispatch(new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
		frame();
	}

	/** Runs step on the main thread, e.g. controller::pause, or finish() then pause/stop/destroy, while a second
	 * thread has GLSurfaceView's own GLThread (which under Robolectric runs only queued events) draw the frames
	 * that the step waits for: AndroidGraphics.pause() queues one there itself and waits (up to 4 s, then kills
	 * the process) for a frame that delivers the game's pause, and destroy() (onPause of a finishing activity)
	 * waits, with no limit, for one that delivers its dispose, which this class queues. On the one GL thread, as
	 * on a phone, the dispose never runs while the pause is still running; this returns once both have run.
	 * Throws what those frames threw. */
	public void pause (Runnable step) {
		AndroidGraphics graphics = graphics();
		GLSurfaceView view = (GLSurfaceView)graphics.getView();
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread waiter = new Thread(() -> {
			while (!done.get()) {
				if (flag(graphics, "pause") || flag(graphics, "destroy")) {
					if (!onGlThread(view, () -> graphics.onDrawFrame(gl10), failure)) return;
				} else {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "Phone's GL frame waiter");
		waiter.setDaemon(true);
		waiter.start();
		try {
			step.run();
		} finally {
			done.set(true);
			try {
				waiter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// after the pause frame that libGDX queued; a view taken off the window has ended its GLThread
		if (view.isAttachedToWindow()) onGlThread(view, () -> {}, failure);
		Throwable t = failure.get();
		if (t instanceof RuntimeException) throw (RuntimeException)t;
		if (t instanceof Error) throw (Error)t;
		if (t != null) throw new RuntimeException(t);
		idle();
	}

	/** Runs frame on GLSurfaceView's GLThread after what is queued there, and waits for it; false if interrupted. */
	private static boolean onGlThread (GLSurfaceView view, Runnable frame, AtomicReference<Throwable> failure) {
		CountDownLatch ran = new CountDownLatch(1);
		view.queueEvent(() -> {
			try {
				frame.run();
			} catch (Throwable t) {
				failure.compareAndSet(null, t);
			} finally {
				ran.countDown();
			}
		});
		try {
			ran.await();
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	// ---- inside

	private void touch (int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		try {
			graphics().getView().dispatchTouchEvent(event);
		} finally {
			event.recycle();
		}
		frame();
	}

	private void dispatch (KeyEvent event) {
		View view = graphics().getView();
		Activity activity = activity(view.getContext());
		if (!view.hasFocus()) view.requestFocus(); // a phone focuses the only focusable view
		if (activity != null)
			activity.dispatchKeyEvent(event);
		else
			view.dispatchKeyEvent(event);
	}

	private static Activity activity (Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return (Activity)context;
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

	private void frame () {
		if (gl10 == null) throw new IllegalStateException("Phone.start(width, height) first");
		long wait = lastFrameNanos + FRAME_MS * 1_000_000 - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1_000_000, (int)(wait % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastFrameNanos = System.nanoTime();
		graphics().onDrawFrame(gl10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
	}

	private static void idle () {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one config the stand-in EGL offers. */
	private static EGLConfig eglConfig () {
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), new int[] {EGL10.EGL_NONE}, configs, 1, new int[1]);
		return configs[0];
	}

	/** AndroidGraphics' package-private volatile flags "pause" and "destroy", set while it waits for the GL thread. */
	private static boolean flag (AndroidGraphics graphics, String name) {
		try {
			Field field = AndroidGraphics.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getBoolean(graphics);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("AndroidGraphics." + name + " (libGDX 1.11.0) not found", e);
		}
	}
}
