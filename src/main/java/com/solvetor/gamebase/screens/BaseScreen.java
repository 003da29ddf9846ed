/*
 * Runs one game screen on libGDX: each frame it clamps the frame time, updates the subclass, its
 * registered updatables and the game's global update listeners, and then paints through its own
 * sprite batch with a black fade overlay on top. If any update returns true, continuous rendering
 * stays on; otherwise rendering drops to on-demand, unless the alwaysRender setting is on. A
 * transition starts in transitionToScreen, which sets FADE_OUT and stores the target screen.
 * performFade then raises fade each frame until it reaches 1, hands the game to the target screen
 * and may dispose this one. show creates the sprite batch that resize, render and hide use, so it
 * must run first. Screen edge lengths are static, so every screen shares the size helpers.
 */
package com.solvetor.gamebase.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.controls.base.BackButtonListener;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;

public abstract class BaseScreen<T extends ScribbleGame> implements Screen, InputProcessor
{
	/**
	 * These ratios are passed to setWindowScale by the desktop Ctrl+1 to Ctrl+4 shortcuts in
	 * keyDown.
	 */
	public static final float TABLET_RATIO = 0.625f;
	public static final float HD_RATIO = 0.5625f;
	public static final float IPAD_RATIO = 0.75f;
	public static final float S8_RATIO = 0.462f;
	/**
	 * Reference short edge in pixels. getScaling and getPixelSizeFromTextureSize divide the
	 * current short edge by it, so a 720 short edge gives a scale of 720/1080 ≈ 0.667.
	 */
	public static final int BASE_SHORT_EDGE = 1080;
	/**
	 * ContainerScreen clamps a dialog's backgroundFade to this range.
	 */
	public static final float FADE_BEHIND_MIN = 0;
	public static final float FADE_BEHIND_MAX = 0.66f;
	/**
	 * Extra multiplier in getPixelSizeFromTextureSize; at 1.0 it leaves the result unchanged.
	 */
	private final static float scaling = 1.0f;
	// ----------------------------------------------------------------------------
	public enum TransitionState
	{
		/**
		 * FADE_IN lowers fade toward 0, FADE_OUT raises it to 1 and then swaps screens, and NONE
		 * leaves fade alone.
		 */
		FADE_IN,
		NONE,
		FADE_OUT
	}
	// ----------------------------------------------------------------------------
	public final T game;
	/**
	 * Null until the first resize, which replaces it with a new camera sized to the window.
	 */
	public OrthographicCamera camera;
	/**
	 * Alpha of the black overlay, from 0 (invisible) to 1 (fully black). It starts at 1 so a new
	 * screen fades in from black.
	 */
	protected float fade;
	public Dialog fadeDialog = null;
	/**
	 * ContainerScreen sets this to the sum of its dialogs' background fades.
	 */
	public float currentFadeBehind = 0;
	protected TransitionState transitionState;
	/**
	 * show adds this screen to the multiplexer and installs the multiplexer as the Gdx input
	 * processor. Processors added earlier receive events before this screen does.
	 */
	protected InputMultiplexer inputMultiplexer;
	// ----------------------------------------------------------------------------
	protected final static float FADE_SPEED = 4.0f;
	// ----------------------------------------------------------------------------
	private boolean initialised;
	private ScribbleSpriteBatch spriteBatch;
	// ----------------------------------------------------------------------------
	private static int shortEdgeLength;
	private static int longEdgeLength;
	/**
	 * Target of a pending transition. It is non-null from transitionToScreen until performFade
	 * makes the swap.
	 */
	private BaseScreen<T> newScreen;
	/**
	 * Rotation in degrees of the debug star, raised by one on each painted frame.
	 */
	private int rotation;
	private boolean paused;
	private BackButtonListener backButtonListener;
	/**
	 * Indexed by keycode. Codes of 256 or more are neither stored nor reported as pressed.
	 */
	private final boolean[] keysPressed = new boolean[256];
	/**
	 * Keeps load from running again when the same screen is shown a second time after hide.
	 */
	private boolean hasLoaded = false;
	/**
	 * Ticked in array order right after update. The constructor arguments make the array ordered
	 * with an initial capacity of 16.
	 */
	private final Array<Updatable> updatables = new Array<>(true, 16);
	/**
	 * While true, render passes a delta of 0 and skips all updates, yet still paints.
	 */
	private boolean dontUpdate;
	/**
	 * Ctrl+Q on desktop toggles this. In debug or desktop builds, internalUpdate then calls resize
	 * on every frame.
	 */
	private boolean allowResizeOnUpdate = false;

	// ----------------------------------------------------------------------------
	public BaseScreen(final ScribbleGame game)
	{
		this.inputMultiplexer = new InputMultiplexer();
		// A new screen starts fully black in FADE_IN, so its first frames fade it in.
		this.transitionState = TransitionState.FADE_IN;
		this.fade = 1.0f;
		// Unchecked cast: the game is not checked against T here, only where it is used as T.
		this.game = (T) game;
	}

	// ----------------------------------------------------------------------------
	public static int getShortEdge()
	{
		// Returns the short edge from the most recent resize of any screen, or 0 before any
		// resize.
		return shortEdgeLength;
	}

	// ----------------------------------------------------------------------------
	public BaseScreen<T> getNewScreen()
	{
		return this.newScreen;
	}

	// ----------------------------------------------------------------------------
	@Override
	public void dispose()
	{
		
	}

	// ----------------------------------------------------------------------------
	public float getWidth()
	{
		return Gdx.graphics.getWidth();
	}

	// ----------------------------------------------------------------------------
	public float getHeight()
	{
		return Gdx.graphics.getHeight();
	}

	// ----------------------------------------------------------------------------
	public OrthographicCamera getCamera()
	{
		return this.camera;
	}

	// ----------------------------------------------------------------------------
	public void setCamera(final ScribbleSpriteBatch batch)
	{
		// Uses the current Gdx window size at zoom 1.
		this.setCamera(batch, getScreenWidth(), getScreenHeight());
	}

	// ----------------------------------------------------------------------------
	public float getFade()
	{
		return this.fade;
	}

	// ----------------------------------------------------------------------------
	public void setFade(final float fade)
	{
		this.fade = fade;
	}

	// ----------------------------------------------------------------------------
	@Override
	public final void render(final float renderDelta)
	{
		// A paused screen skips update, paint and fade, so the fade timer also stops.
		if (this.paused)
		{
			return;
		}

		float delta = renderDelta;

		// Caps the step so one long frame cannot jump the simulation. With continuous rendering a
		// 0.5 s stall advances only 0.1 s; with on-demand rendering the step is at most 0.016 s.
		if (!Gdx.graphics.isContinuousRendering())
		{
			// limit update if using on demand rendering
			delta = Math.min(delta, 0.016f);
		}
		else
		{
			// limit update if using continuous rendering to 0.1 seconds
			delta = Math.min(delta, 0.1f);
		}

		// A zero delta also freezes the fade, because internalRender passes the same delta to
		// performFade.
		if (this.dontUpdate)
		{
			delta = 0;
		}

		boolean required = false;

		if (!this.dontUpdate)
		{
			// The non-short-circuit | makes the global listeners run even when the screen's own
			// update already returned true.
			required = this.internalUpdate(delta) | this.updateGlobalObjects(delta);
		}

		// When nothing asks for more frames, on-demand rendering takes over, and frames then come
		// only from requestRendering calls such as those in performFade and drawFade.
		if (required)
		{
			Gdx.graphics.setContinuousRendering(true);
		}
		else if (!CommonSettings.alwaysRender())
		{
			Gdx.graphics.setContinuousRendering(false);
		}

		// The screen is not painted if it stopped being the game's screen during update, for
		// example after transitionToScreenNoFade swapped screens at once.
		if (this.game.getScreen() == this)
		{
			this.internalRender(delta);
		}
	}

	// ----------------------------------------------------------------------------
	private void internalRender(final float delta)
	{
		// Nothing is drawn while the window has no area, such as when it is minimised.
		if (getWidth() < 1 || getHeight() < 1)
		{
			return;
		}

		// Resetting the counter makes drawDebugInfo show only this frame's draw calls.
		this.spriteBatch.totalRenderCalls = 0;
		this.spriteBatch.begin();
		this.paint(this.spriteBatch, delta);

		// The overlay is drawn after paint so it covers everything, and it is skipped once fade
		// reaches 0.
		if (this.fade > 0.0f)
		{
			this.drawFade();
		}

		// Outside release builds, a star 5% of the short edge wide spins in the bottom-right
		// corner by one degree per painted frame, so it shows when frames are being drawn.
		if (!CommonSettings.isRelease() && !CommonSettings.alwaysRender())
		{
			if (BaseAssets.get().star != null)
			{
				final float sz = getSize(0.05f);
				this.spriteBatch.draw(BaseAssets.get().star, this.getRight() - sz, this.getBottom(), sz * 0.5f, sz * 0.5f, sz, sz, 1.0f, 1.0f, this.rotation++);
			}
		}

		this.spriteBatch.end();
		// The fade is advanced after the batch has ended, because performFade may switch screens
		// and dispose this one.
		this.performFade(delta);
	}

	// ----------------------------------------------------------------------------
	private boolean internalUpdate(final float delta)
	{
		if (getWidth() < 1 || getHeight() < 1)
		{
			// Returning true while the window has no area keeps continuous rendering on, so frames
			// keep coming until a real size arrives.
			return true;
		}

		if (!this.initialised)
		{
			// The flag is set before initialise runs, so a nested update cannot run initialise
			// twice. Deferring it until a real size exists lets it use the screen dimensions.
			this.initialised = true;
			this.initialise();
		}

		if (GdxUtils.isDebugOrDesktop())
		{
			if (this.allowResizeOnUpdate)
			{
				this.resize(getScreenWidth(), getScreenHeight());
			}
		}

		// The screen's own update runs first, then each updatable. Any true result asks for
		// continuous rendering.
		boolean required = this.update(delta);

		// The size is read on each pass, so an updatable registered during the loop is still
		// ticked in this frame.
		for (int i = 0; i < this.updatables.size; i++)
		{
			required |= this.updatables.get(i).update(delta);
		}

		return required;
	}

	// ----------------------------------------------------------------------------
	private boolean updateGlobalObjects(final float delta)
	{
		// Game-wide listeners are ticked by whichever screen is rendering.
		final Array<Updatable> updates = this.game.getGlobalUpdateListeners();
		boolean required = false;

		for (int i = 0; i < updates.size; i++)
		{
			required |= updates.get(i).update(delta);
		}

		return required;
	}

	// ----------------------------------------------------------------------------
	private void performFade(final float delta)
	{
		// Fade-in runs at half speed, 2 per second, so 1 to 0 takes 0.5 s. Fade-out runs at 4 per
		// second and takes 0.25 s. With 0.1 s frames, fade-in drops 0.2 per frame and finishes in
		// 5 frames.
		if (this.transitionState == TransitionState.FADE_IN)
		{
			this.fade -= delta * FADE_SPEED * 0.5f;

			if (this.fade <= 0)
			{
				this.fade = 0.0f;
				this.transitionState = TransitionState.NONE;
				// fadeInComplete fires once, on the frame where the state leaves FADE_IN.
				this.fadeInComplete();
			}

			// Requesting a frame keeps the fade moving under on-demand rendering until it ends.
			GdxUtils.requestRendering();
		}
		else if (this.transitionState == TransitionState.FADE_OUT)
		{
			this.fade += delta * FADE_SPEED;

			if (this.fade >= 1.0f)
			{
				this.fade = 1.0f;
			}

			GdxUtils.requestRendering();
		}

		// The clamp above makes fade exactly 1.0, so this equality test is reliable.
		if (this.transitionState == TransitionState.FADE_OUT && this.fade == 1.0f)
		{
			// The screen the game currently shows is told which screen comes next before the swap.
			if (this.game.getScreen() instanceof BaseScreen<?>)
			{
				((BaseScreen<T>) this.game.getScreen()).transitionFromScreenComplete(this.newScreen);
			}

			// After the swap, newScreen is cleared so that isTransitionInProgress returns false.
			// The old screen stays in FADE_OUT with fade at 1.
			this.game.setScreen(this.newScreen);
			GlCache.dispose();
			this.newScreen = null;

			// A subclass can return false from disposeAfterFadeOut to skip dispose here.
			if (this.disposeAfterFadeOut())
			{
				this.dispose();
			}
		}
	}

	// ----------------------------------------------------------------------------
	public boolean isTransitionInProgress()
	{
		return this.newScreen != null;
	}

	// ----------------------------------------------------------------------------
	protected void drawFade()
	{
		// The colour is black with alpha equal to fade, drawn under the premultiplied-alpha
		// blending pushed in show.
		this.spriteBatch.setColor(0, 0, 0, this.fade);

		// The dot texture is stretched over the whole window. Without it, no overlay is drawn.
		if (BaseAssets.get().dot != null)
		{
			this.spriteBatch.draw(BaseAssets.get().dot, 0, 0, this.getWidth(), this.getHeight());
		}

		// The white tint is restored so later draws are not darkened.
		this.spriteBatch.setColor(Color.WHITE);
		GdxUtils.requestRendering();
	}

	// ----------------------------------------------------------------------------
	protected void fadeInComplete()
	{

	}

	// ----------------------------------------------------------------------------
	@Override
	public void resize(final int width, final int height)
	{
		// Zero sizes are ignored, which keeps the previous camera and the static edge lengths.
		if (width < 1 || height < 1)
		{
			return;
		}

		setScreenSizes(width, height);
		// A new camera is made on every resize and then centred by setCamera. This uses the sprite
		// batch from show, so resize must come after show.
		this.camera = new OrthographicCamera(width, height);
		this.setCamera(this.spriteBatch, width, height);
		GdxUtils.requestRendering();
	}

	// ----------------------------------------------------------------------------
	public void setCamera(final ScribbleSpriteBatch batch, final int width, final int height)
	{
		this.setCamera(batch, width, height, 1.0f);
	}

	// ----------------------------------------------------------------------------
	public void setCamera(final ScribbleSpriteBatch batch, final int width, final int height, final float zoom)
	{
		// Centring the camera at half the size puts world (0,0) at the bottom-left pixel at zoom
		// 1. For example, 1080x1920 centres at 540,960.
		this.camera.position.set(width * 0.5f, height * 0.5f, 0);
		this.camera.zoom = zoom;
		this.camera.update();
		batch.setProjectionMatrix(this.camera.combined);
	}

	// ----------------------------------------------------------------------------
	public void transitionToScreen(final BaseScreen<T> newScreen)
	{
		// Only the request is recorded here. The fade rises from its current value over later
		// frames, and performFade makes the swap.
		this.transitionState = TransitionState.FADE_OUT;
		this.newScreen = newScreen;

		// A screen left in FADE_OUT with fade 1 by an earlier transition would swap away again on
		// its first frame. Resetting it to FADE_IN makes it fade in instead.
		if (newScreen.getTransitionState() == TransitionState.FADE_OUT)
		{
			newScreen.setTransitionState(TransitionState.FADE_IN);
		}

		GdxUtils.requestRendering();
	}

	// ----------------------------------------------------------------------------
	public void transitionToScreenNoFade(final BaseScreen<T> newScreen)
	{
		this.transitionState = TransitionState.FADE_OUT;
		this.newScreen = newScreen;

		if (newScreen.getTransitionState() == TransitionState.FADE_OUT)
		{
			newScreen.setTransitionState(TransitionState.FADE_IN);
		}

		// A delta of 10000 pushes fade straight to 1, so the swap and any dispose happen inside
		// this call.
		this.performFade(10000.0f);
	}

	// ----------------------------------------------------------------------------
	protected void transitionFromScreenComplete(final BaseScreen<T> toScreen)
	{

	}

	// ----------------------------------------------------------------------------
	public static void setScreenSizes(final int width, final int height)
	{
		// These are static, so the new sizes apply to the size helpers of every screen.
		shortEdgeLength = Math.min(width, height);
		longEdgeLength = Math.max(width, height);
	}

	// ----------------------------------------------------------------------------
	@Override
	public void show()
	{
		// A fresh batch is made on each show because hide disposes the previous one.
		this.spriteBatch = new ScribbleSpriteBatch();
		this.spriteBatch.getBlendingStack().pushBlendFunction(BlendingStack.BlendType.PREMULTIPLIED_ALPHA);
		this.inputMultiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(this.inputMultiplexer);

		// do not allow back button to exit
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		// load runs only on the first show.
		if (!this.hasLoaded)
		{
			this.load();
			this.hasLoaded = true;
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public void hide()
	{
		// These steps undo show: pop the blend function it pushed, dispose the batch and detach
		// input. Input then goes to no processor until the next screen's show installs one.
		this.spriteBatch.getBlendingStack().popLastItem();
		this.disposeSpriteBatch();
		this.inputMultiplexer.removeProcessor(this);
		Gdx.input.setInputProcessor(null);
	}

	// ----------------------------------------------------------------------------
	private void disposeSpriteBatch()
	{
		if (this.spriteBatch != null)
		{
			this.spriteBatch.dispose();
			this.spriteBatch = null;
		}
	}

	// ----------------------------------------------------------------------------
	protected abstract String getScreenName();

	// ----------------------------------------------------------------------------
	protected boolean disposeAfterFadeOut()
	{
		return true;
	}

	// ----------------------------------------------------------------------------
	protected abstract void paint(final ScribbleSpriteBatch batch, final float delta);

	// ----------------------------------------------------------------------------
	protected abstract boolean update(final float delta);

	// ----------------------------------------------------------------------------
	protected void initialise()
	{
	}

	// ----------------------------------------------------------------------------
	protected void load()
	{
	}

	// ----------------------------------------------------------------------------
	@Override
	public void pause()
	{
		// GlCache is cleared on pause and resume except on desktop outside release builds.
		if (!GdxUtils.isDesktop() || CommonSettings.isRelease())
		{
			GlCache.dispose();
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public void resume()
	{
		if (!GdxUtils.isDesktop() || CommonSettings.isRelease())
		{
			GlCache.dispose();
		}
	}

	// ----------------------------------------------------------------------------
	public void setBackButton(final BackButtonListener backButtonListener)
	{
		this.backButtonListener = backButtonListener;
	}

	// ----------------------------------------------------------------------------
	public boolean isKeyPressed(final int keycode)
	{
		if (keycode >= this.keysPressed.length)
		{
			return false;
		}

		return this.keysPressed[keycode];
	}

	// ----------------------------------------------------------------------------
	public boolean isControlPressed()
	{
		// Both control keycodes fall inside the 256-entry array, so no bounds check is needed.
		return this.keysPressed[Keys.CONTROL_LEFT] || this.keysPressed[Keys.CONTROL_RIGHT];
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button)
	{
		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean touchDragged(final int screenX, final int screenY, final int pointer)
	{
		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button)
	{
		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean mouseMoved(final int screenX, final int screenY)
	{
		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean scrolled(final float amountX, final float amountY)
	{
		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean keyDown(final int keycode)
	{
		// The key is marked pressed before the shortcuts below are checked, so a control key
		// pressed earlier is seen by isControlPressed.
		if (keycode < this.keysPressed.length)
		{
			this.keysPressed[keycode] = true;
		}

		if (this.backButtonListener != null)
		{
			// BACK and DPAD_LEFT go to the back listener but are not consumed, so processors and
			// the container after this still receive them.
			if (keycode == Keys.BACK || keycode == Keys.DPAD_LEFT)
			{
				this.backButtonListener.keyDown(keycode);
			}
		}

		// Desktop-only Ctrl shortcuts. R rotates, 1 to 4 set the window ratios, Q toggles resize
		// on update, and S saves a screenshot. Each consumes the key.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
		{
			if (this.isControlPressed() && keycode == Keys.R)
			{
				DeviceSpecific.get().rotateDevice();
				return true;
			}

			if (this.isControlPressed() && keycode == Keys.NUM_1)
			{
				DeviceSpecific.get().setWindowScale(IPAD_RATIO);
				return true;
			}

			if (this.isControlPressed() && keycode == Keys.NUM_2)
			{
				DeviceSpecific.get().setWindowScale(TABLET_RATIO);
				return true;
			}

			if (this.isControlPressed() && keycode == Keys.NUM_3)
			{
				DeviceSpecific.get().setWindowScale(HD_RATIO);
				return true;
			}

			if (this.isControlPressed() && keycode == Keys.NUM_4)
			{
				DeviceSpecific.get().setWindowScale(S8_RATIO);
				return true;
			}

			if (this.isControlPressed() && keycode == Keys.Q)
			{
				this.allowResizeOnUpdate = !this.allowResizeOnUpdate;
				return true;
			}

			if (this.isControlPressed() && keycode == Keys.S)
			{
				GwtHelper.get().saveScreenshot();
				return true;
			}
		}

		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean keyTyped(final char character)
	{
		return false;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean keyUp(final int keycode)
	{
		// The key is cleared but never consumed, so other processors also see the release.
		if (keycode < this.keysPressed.length)
		{
			this.keysPressed[keycode] = false;
		}

		return false;
	}

	// ----------------------------------------------------------------------------
	public TransitionState getTransitionState()
	{
		return this.transitionState;
	}

	// ----------------------------------------------------------------------------
	public void setTransitionState(final TransitionState transitionState)
	{
		this.transitionState = transitionState;
	}

	// ----------------------------------------------------------------------------
	public float getLeft()
	{
		// Screen coordinates start at 0,0, matching the camera set in setCamera. getTop and
		// getRight are built on getBottom and getLeft, so overriding those shifts both.
		return 0;
	}

	// ----------------------------------------------------------------------------
	public float getBottom()
	{
		return 0;
	}

	// ----------------------------------------------------------------------------
	public float getTop()
	{
		return this.getBottom() + this.getHeight();
	}

	// ----------------------------------------------------------------------------
	public float getRight()
	{
		return this.getLeft() + this.getWidth();
	}

	// ----------------------------------------------------------------------------
	public float getScrollSafeBottom()
	{
		// By default the scroll-safe edges are the plain screen edges.
		return this.getBottom();
	}

	// ----------------------------------------------------------------------------
	public float getScrollSafeTop()
	{
		return this.getTop();
	}

	// ----------------------------------------------------------------------------
	public float getScrollSafeLeft()
	{
		return this.getLeft();
	}

	// ----------------------------------------------------------------------------
	public void registerUpdatable(final Updatable updatable)
	{
		// Appends without checking for duplicates, so an updatable registered twice is ticked
		// twice per frame.
		this.updatables.add(updatable);
	}

	// ----------------------------------------------------------------------------
	public void insertUpdatable(final Updatable updatable)
	{
		// Putting the updatable at index 0 makes it tick before all others.
		this.updatables.insert(0, updatable);
	}

	// ----------------------------------------------------------------------------
	public void removeUpdatable(final Updatable updatable)
	{
		// Removes only the first entry that is the same instance; equals is not used.
		this.updatables.removeValue(updatable, true);
	}

	// ----------------------------------------------------------------------------
	public void preventUpdates(final boolean dontUpdate)
	{
		// Turning updates back on requests a frame, since rendering may have gone on-demand while
		// updates were frozen.
		this.dontUpdate = dontUpdate;

		if (!dontUpdate)
		{
			GdxUtils.requestRendering();
		}
	}

	// ----------------------------------------------------------------------------
	public void pauseScreen()
	{
		// Unlike preventUpdates, this stops painting too, because render returns at once.
		this.paused = true;
	}

	// ----------------------------------------------------------------------------
	public void resumeScreen()
	{
		this.paused = false;
	}

	// ----------------------------------------------------------------------------
	public static float getSize(final float size)
	{
		// Converts a fraction of the short edge to pixels, with a minimum of 1. For example, 0.05
		// on a 1080 edge gives 54, and before any resize the result is 1.
		return Math.max(getShortEdge() * size, 1);
	}

	// ----------------------------------------------------------------------------
	public static float getScaledHeight(final float maxWidth, final TextureRegion textureRegion)
	{
		// Keeps the region's aspect ratio. A 200x100 region at maxWidth 50 gives a height of 25.
		return maxWidth / (float) textureRegion.getRegionWidth() * (float) textureRegion.getRegionHeight();
	}

	// ----------------------------------------------------------------------------
	public static float getScaledWidth(final float maxHeight, final TextureRegion textureRegion)
	{
		return maxHeight / (float) textureRegion.getRegionHeight() * (float) textureRegion.getRegionWidth();
	}

	// ----------------------------------------------------------------------------
	public static int getScreenWidth()
	{
		return Gdx.graphics.getWidth();
	}

	// ----------------------------------------------------------------------------
	public static int getScreenHeight()
	{
		return Gdx.graphics.getHeight();
	}

	// ----------------------------------------------------------------------------
	public static int getLongEdge()
	{
		return longEdgeLength;
	}

	// ----------------------------------------------------------------------------
	public static boolean isOnScreen(final float x, final float y)
	{
		// Edges count as inside, so (0,0) and (width,height) are both on screen.
		return x >= 0 && x <= getScreenWidth() && y >= 0 && y <= getScreenHeight();
	}

	// ----------------------------------------------------------------------------
	public static boolean isOnScreen(final float x, final float y, final float width, final float height)
	{
		// Tests whether a box with bottom-left corner x,y overlaps the screen. The bounds are
		// strict, so a 10-wide box at x = -10 only touches the edge and does not count.
		return x > -width && x < getScreenWidth() && y > -height && y < getScreenHeight();
	}

	// ----------------------------------------------------------------------------
	/**
	 * This can ONLY be used to convert pixel units to size units. Do not use for
	 * positional units
	 **/
	public static float getPixelSizeFromTextureSize(final float scaledValue)
	{
		// For example, 100 texture pixels on a 720 short edge give 100 × 720 / 1080 ≈ 66.7.
		return scaledValue * shortEdgeLength / (float) BASE_SHORT_EDGE * scaling;
	}

	// ----------------------------------------------------------------------------
	public static boolean isLandscape()
	{
		// A square window counts as portrait.
		return getScreenWidth() > getScreenHeight();
	}

	// ----------------------------------------------------------------------------
	public static float getPercentageSize(final float pixels)
	{
		// The inverse of getSize, without its minimum: 54 px on a 1080 edge gives 0.05.
		return pixels / getShortEdge();
	}

	// ----------------------------------------------------------------------------
	public static float getScaling()
	{
		// Returns 1.0 at a 1080 short edge and 0.667 at 720.
		return (float) getShortEdge() / (float) BASE_SHORT_EDGE;
	}
}
