package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.containers.ContainerHelper;
import com.solvetor.gamebase.containers.Scrollable;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.positioning.WobblyNumberCos;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.rendering.texturecache.GlowCreator;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

/**
 * <p>
 * A dialog is a pop up window which can be open and closed from another container. Dialogs are 
 * positioned in the middle of the screen they belong to and slide or fade in and out. 
 * <p>
 * <br>
 * <p>
 * Dialogs can use a graphic or be drawn using an 9 Patch image which scales inserts, making sure that the edges do
 * not distort. 
 * <p>
 * <br>
 * <p>
 * Dialogs and the content of them should always be positioned using <code>getContentsLeft, getContentsTop and 
 * getContentsBottom</code> so that margins can be applied to the contents.
 */
public class Dialog extends NinePatchControl implements Container 
{
	/**
	 * Width of the margins for the dialog. This is a relative value 
	 */
	public static float marginSize = 0.04f;
	/**
	 * Should this message be shown modally, so the user has to close it before they continue using the app
	 */
	private boolean modal;

	// -------------------------------------------------------------------------------------
	
	/**
	 * These contains helpful constants for the alignment of controls in a dialog. Dialog classes have a 
	 * top area which can be used for a title and contents area which can be used
	 * for laying out other controls
	 */
	public static final float CONTENTS_TOP = 0.17f, TITLE_TOP = 0.04f;
	
	/**
	 * Rate per second at which {@link #fadeValue} changes, and the bounds of that value
	 */
	public static final float FADE_SPEED = 2.0f, MAX_FADE = 1.0f, MIN_FADE = 0.0f; 
	
	// -------------------------------------------------------------------------------------
	/**
	 * The bottom left position the dialog moves to once it is fully opened, rather than its current 
	 * animated position.
	 */
	public float targetX, targetY;

	/**
	 * Time in seconds used by the slide animations when closing and opening the dialog.
	 */
	public float dialogCloseTime = 0.2f;
	/**
	 * Read on every arrival animation, so a change here applies to the next open. The slides were
	 * constructed with the value this field had at field initialisation.
	 */
	public float dialogOpenTime = 0.33f;
	/**
	 * Only moved by the fade states; MIN_FADE is fully faded out and MAX_FADE fully shown.
	 */
	public float fadeValue = MAX_FADE; // fades in and out when value 0->1
	public FadeState fadeState = FadeState.NONE;
	/**
	 * Alpha of the black overlay drawn by drawFadeBehind; at or below 0.001 the overlay is
	 * skipped.
	 */
	public float backgroundFade = 0.0f;
	
	/**
	 *  Object containing the noises to play for slide in and out of the dialog. This takes priority over 
	 *  {@link Dialog#defaultSlideNoises} but both these can be null
	 */
	public DialogSlideNoises slideNoises;
	/**
	 * Container containing all the contents to be displayed
	 */
	private final ContainerHelper container = new ContainerHelper(this);
	/**
	 * When true, the BACK key or the LEFT arrow key closes the dialog.
	 */
	private boolean enableBackButton;
	
	/**
	 * Object which hold the in and out sounds
	 */
	public static DialogSlideNoises defaultSlideNoises;
	/**
	 * Usually on a dialog a "fade_behind" should be showed(and perhaps animated) when open. This flags whether 
	 * this happens
	 */
	public boolean fadeBehind = true;
	/**
	 * If a dialog is in this state, then it is in the process of being closed
	 */
	protected volatile boolean closing = false;
	/**
	 * If a dialog is in this state, it has finished animating and now can be deleted
	 */
	protected volatile boolean closed = false;
	/**
	 * When true the fade behind is not drawn by this dialog since it has already been drawn
	 */
	protected boolean alreadyFaded = false;
	/**
	 * List of listeners which will be notified when a dialog gets closed
	 */
	Array<DialogListener> dialogListeners = new Array<>();
	/**
	 * This should always be set to one apart from for use cases where its wishes to match positioning
	 * with another moving object
	 */
	private int dialogOpenOscillations = 1;
	/**
	 * This watches the x screen position
	 */
	protected WobblyNumberCos xSlide = new WobblyNumberCos(dialogOpenOscillations,  dialogOpenTime);
	/**
	 * This watches the y screen position
	 */
	protected WobblyNumberCos ySlide = new WobblyNumberCos(dialogOpenOscillations,  dialogOpenTime);
	/**
	 * Flag set when this dialog pauses the game's progress.
	 */
	private boolean pauseGame = false;
	/**
	 * This can be set to a plain texture to draw the dialog with. A value of null will mean the nine patch gets used
	 */
	public TextureRegion dialogImage;
	/**
	 * A flag which means the dialog will not be offset to the centre of the screen
	 */
	private boolean overridePositions;
	
	// ----------------------------------------------------------
	private boolean inSoundPlayed = false;


	/**
	 * Added to the free space before it is halved, so an offset of 100 moves the centred position
	 * by 50. Takes effect on the next setTargetPosition.
	 */
	private float xOffset = 0, yOffset = 0;
	/**
	 * Screen which this dialog is a child of
	 */
	protected ContainerScreen parentScreen;

	/**
	 * IN raises fadeValue to MAX_FADE. OUT lowers it to MIN_FADE and then removes the dialog.
	 */
	public enum FadeState
	{
		NONE,
		IN,
		OUT
	}

	/**
	 * The side the dialog arrives from and leaves to. FADE fades instead of sliding, and NONE does
	 * neither.
	 */
	public enum CloseDirection 
	{
		UP,
		DOWN,
		LEFT,
		RIGHT,
		FADE,
		NONE
	}

	/**
	 * Class which is used to create a new dialog
	 * @param builder This will provide you with the contents of your dialog and its dimensions
	 */
	public Dialog(DialogBuilderGeneric<?> builder) 
	{
		super(builder.parent, builder.width,  builder.height,  builder.ninPatchTexture);
		
		// DialogBuilder.build assigns the background texture again afterwards, so there the image
		// is used even when a nine patch is given.
		if(builder.ninPatchTexture == null)
		{
			dialogImage = builder.backgroundTexture;
		}
		
		// Positions are screen pixels. This is also what lets setStartPosition subtract the scroll
		// offsets.
		this.useRelativePosition = false;
		this.forcePaintText = true;
		
		this.modal = builder.modal;
		this.parentScreen = builder.parent;
		
		// Re-applies the builder's flag so that a non-modal dialog is brought to the front of its
		// parent's children.
		setModal(isModal());
	}
	
	/**
	 * @return The size of the margin as a values in pixels for use with this dialog
	 */
	public static float getMargin()
	{
		return BaseScreen.getSize(marginSize);
	}
	
	/**
	 * Position a list of dialog controls so that they are centered on the screen. Only the children need sending in
	 * here
	 */
	public static void positionDialogs(Array<BaseControl> children)
	{
		// Recurses into nested containers so their dialogs are re-centred too. It uses instant
		// mode, so no sound plays and no fade starts.
		for(int i = 0; i < children.size; i ++)
		{
			BaseControl baseControl = children.get(i);
			
			if(baseControl instanceof Dialog)
			{
				Dialog dialog = (Dialog)baseControl;
				dialog.setTargetPosition();
				dialog.setArrivalAnimation(true);
			}
			if(baseControl instanceof Container)
			{
				positionDialogs(((Container)baseControl).getContainer().getChildren());
			}
		}
	}
	/**
	 * Loops through all the children of a parent screen and close all dialogs which are children of this screen
	 */
	public static void closeAllDialogs(Container container)
	{
		// Only direct children are visited. Dialog.close only starts an animation, so the list is
		// not shrunk while looping.
		Array<BaseControl> children = container.getContainer().getChildren();
		
		for(int i = 0; i < children.size; i ++)
		{
			BaseControl baseControl = children.get(i);
			if(baseControl instanceof Dialog)
			{
				((Dialog)baseControl).close();
			}
		}
	}
	
	public void setDialogOpenOscillations(int dialogOpenOscillations)
	{
		// Stored as well as applied, because setArrivalAnimation passes it again on every arrival.
		this.dialogOpenOscillations = dialogOpenOscillations;
		xSlide.setNumberOfOscillations(dialogOpenOscillations);
		ySlide.setNumberOfOscillations(dialogOpenOscillations);
	}
	
	/**
	 * Setting this flag to true means that this dialog will not be moved to the center of the screen and
	 * will maintain its current position.
	 */
	public void setOverridePositions(boolean overridePositions)
	{
		this.overridePositions = overridePositions;
	}
	
	protected void setEnableBackButton(boolean enableBackButton) 
	{
		this.enableBackButton = enableBackButton;
	}
	
	public float getMovementProgress()
	{
		// Product of both slides, e.g. x at 1.0 and y at 0.5 gives 0.5.
		return xSlide.getProgress() * ySlide.getProgress();
	}
	
	/**
	 * @return Use this for setting the alpha and offset of dialog to 
	 * create closing animations.
	 */
	public float getProgressToPosition()
	{
		// Inverted while closing, so the value falls as the dialog leaves.
		if(!isClosing())
		{
			return getMovementProgress();
		}
		else
		{
			return 1.0f - getMovementProgress();
		}
	}


	@Override
	public void initialise() 
	{
		super.initialise();
		// Places the dialog off screen and starts the arrival before the slides are registered for
		// updates.
		setPositions(true);
		
		registerUpdatable(xSlide);
		registerUpdatable(ySlide);
	}
	
	protected void internalPlayNoiseIn()
	{
		// Plays at most once per dialog; inSoundPlayed is never reset.
		if(inSoundPlayed)
		{
			return;
		}
		
		playNoiseIn();
		inSoundPlayed = true;
	}
	
	private void playNoiseIn()
	{
		// The per-dialog noises take priority over the static default; if both are null nothing
		// plays.
		if(slideNoises != null)
		{
			slideNoises.slideIn();
		}
		else
		{
			if(defaultSlideNoises != null)
			{
				defaultSlideNoises.slideIn();
			}
		}
	}
	
	/**
	 * @return If true, then the dialog is modal, causing the parent screen not to respond to input
	 */
	public boolean isModal() 
	{
		return modal;
	}
	
	/**
	 * Determines whether this dialog is modal or not. This will push this dialog to the front 
	 * of the {@link #parent}'s children list if the modal flag is false
	 */
	public final void setModal(boolean modal) 
	{
		this.modal = modal;
		
		// final because the constructor calls it.
		if(parent == null)
		{
			return;
		}
		
		if(!modal)
		{
			parent.getContainer().bringControlToFront(this);
		}
	}
	
	/**
	 * Sets this Dialog as being the one currently pausing the game's progress.
	 */
	public void setGamePaused()
	{
		// Only sets the flag; nothing here clears it.
		pauseGame = true;
	}
	
	public boolean gamePaused()
	{
		return pauseGame;
	}
		
	public void setArrivalAnimation(boolean instant)
	{
		// Stops a resize from pulling a closing dialog back to the centre.
		if(isClosing())
		{
			return;
		}
		if(getCloseDirection() == CloseDirection.NONE)
		{
			return;
		}
		// Guards calls made before the field initialisers have run, such as from the superclass
		// constructor.
		if(xSlide == null)
		{
			return;
		}
		
		// An instant call with FADE slides straight to the target with no noise and no fade.
		if(getCloseDirection() == CloseDirection.FADE && !instant)
		{
			fadeValue = MIN_FADE;
			fadeState = FadeState.IN;
		}
		else
		{
			if(!instant)
			{
				internalPlayNoiseIn();
			}
			xSlide.setTargetValue(targetX, dialogOpenTime, dialogOpenOscillations);
			ySlide.setTargetValue(targetY, dialogOpenTime, dialogOpenOscillations);
		}
	}
	
	/**
	 * Add a close listener to the dialog, it must not be already added to prevent it getting notified twice
	 * @param listener Listener to add, null is ignored
	 */
	public final void addClosedListener(DialogListener listener)
	{
		if(listener == null)
		{
			return;
		}
		// Duplicates are not checked, so adding a listener twice notifies it twice.
		dialogListeners.add(listener);
	}
	
	/**
	 * Removes the listener from the dialog.
	 * @param listener Listener to remove
	 */
	public final void removeClosedListener(DialogListener listener)
	{
		// Matches by identity, not equals.
		dialogListeners.removeValue(listener, true);
	}
	
	
	/**
	 * Sets the target position of the dialog and starts the arrival animation. This
	 * is the same as {@link #setTargetPosition()}, {@link #setStartPosition()} and then {@link #setArrivalAnimation(boolean)}
	 * called with false
	 * @param setStart True to move the dialog to the start position first
	 */
	public final void setPositions(boolean setStart)
	{
		// Must run first, because setStartPosition places the dialog relative to targetX and
		// targetY.
		setTargetPosition();
		if(setStart)
		{
			setStartPosition();
		}
		setArrivalAnimation(false);
	}
	
	@Override
	public void screenResized()
	{
		super.screenResized();
		setTargetPosition();
		// Instant mode, so a resize neither replays the slide sound nor restarts a fade.
		setArrivalAnimation(true);
	}
	
	protected void setXOffset(float value) 
	{
		this.xOffset = value;
	}
	
	protected void setYOffset(float value) 
	{
		this.yOffset = value;
	}
		
	/**
	 * Sets the starting position of this dialog, off screen on the side given by {@link #getCloseDirection()}
	 */
	protected final void setStartPosition()
	{
		if(overridePositions)
		{
			return;
		}
		
		float scrollX = 0.0f;
		float scrollY = 0.0f;
		
		// The dialog is placed in screen pixels, so the scroll offset is taken off to keep it in
		// view.
		if(screen instanceof Scrollable && !this.useRelativePosition)
		{
			scrollX = ((Scrollable)screen).getXOffset();
			scrollY = ((Scrollable)screen).getYOffset();
		}
		
		switch(getCloseDirection())
		{
			case UP:
				setLeft(targetX - scrollX);
				// The bottom sits at the screen top, so the whole dialog starts above the screen.
				setBottom(screen.getTop() - scrollY);
			break;
			
			case DOWN:
				setLeft(targetX - scrollX);
				setBottom(screen.getBottom() - getHeight() - scrollY);
				break;
							
			case LEFT:
				setLeft(screen.getLeft() - this.getWidth() - scrollX);
				setBottom(targetY  - scrollY);
				break;
			case RIGHT:
				setLeft(screen.getRight() - scrollX);
				setBottom(targetY  - scrollY);
				break;
			case FADE:
			case NONE:
				setLeft(targetX  - scrollX);
				setBottom(targetY  - scrollY);
				break;
		}
		
		//These needs having as well otherwise the start position is set but then moved as the arrival animation starts
		xSlide.setCurrentValue(getScreenLeft());
		ySlide.setCurrentValue(getScreenBottom());
	}
	
	public CloseDirection getCloseDirection()
	{
		// Subclasses override this to change both the arrival side and the exit side.
		return CloseDirection.RIGHT;
	}
	
	@Override
	public boolean update(float delta)
	{
		boolean dirty = super.update(delta);
		
		if(!overridePositions)
		{
			// Follow the slide animations
			setLeft(xSlide.getCurrentValue());
			setBottom(ySlide.getCurrentValue());
		}
		
		// internalClosed ignores repeat calls, so this and the fade-out branch can both reach it
		// safely.
		if(closing && !isStillClosing())
		{
			internalClosed();
			dirty = true;
		}
		
		// A removed dialog stops fading.
		if(!closed)
		{
			if(fadeState == FadeState.IN)
			{
				fadeValue += delta * FADE_SPEED;
				if(fadeValue >= MAX_FADE)
				{
					fadeValue = MAX_FADE;
					fadeState = FadeState.NONE;
				}
				dirty = true;
			}
			else if(fadeState == FadeState.OUT)
			{
				fadeValue -= delta * FADE_SPEED;
				if(fadeValue <= MIN_FADE)
				{
					fadeValue = MIN_FADE;
					fadeState = FadeState.NONE;
					// Reaching MIN_FADE removes the dialog even when fadeOut was called without
					// close.
					internalClosed();
				}
				dirty = true;
			}
		}
		
		
		if(dirty)
		{
			return true;
		}
		
		// Keeps requesting updates while either slide is still moving.
		if(!xSlide.isStatic() || !ySlide.isStatic())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 *  When this dialog is being closed it might require more than one slide direction. This gives the control a 
	 *  change to override this default method which checks both x and y
	 * 
	 * @return True if this closer is still moving
	 */
	public boolean isStillClosing()
	{
		// With NONE the slides are already static, so the dialog is removed on the next update
		// after close.
		if(!xSlide.isStatic() || !ySlide.isStatic())
		{
			return true;
		}
		
		if(getCloseDirection() == CloseDirection.FADE && fadeValue > MIN_FADE)
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * @return The left of all the contents on this dialog
	 */
	public float getContentsLeft()
	{
		return getScreenLeft() + getMargin();
	}
	
	
	/**
	 * @return The top of all the contents on this dialog
	 */
	public float getContentsTop()
	{
		return getScreenTop() - getMargin();
	}
	
	
	/**
	 * @return The bottom of all the contents on this dialog
	 */
	public float getContentsBottom()
	{
		return getScreenBottom() + getMargin();
	}
	
	
	@Override
	public void paint(ScribbleSpriteBatch batch, float delta) 
	{
		/**
		 * Setting this almost guarantees that the parent screen knows 
		 * that it needs to fade itsself.
		 */
		if(!isClosing() && parentScreen != null)
		{
			if(parentScreen.fadeDialog == null)
			{
				parentScreen.fadeDialog = this;
			}
		}
		
		if(!alreadyFaded && fadeBehind)
		{
			drawFadeBehind(batch, delta); //this should appear behind other dialogs
		}
		
		// Effects drawn here appear above the fade overlay but below the dialog body.
		paintAfterFade(batch, delta);
		
		paintDialog(batch, delta);
	}
	
	protected void paintDialog(ScribbleSpriteBatch batch, float delta)
	{
		if(this.dialogImage == null)
		{
			super.paint(batch, delta);
		}
		else
		{
			batch.draw(dialogImage,
					getScreenLeft(),
					getScreenBottom(),
					getWidth(),
					getHeight());
		}
	}

	/**
	 * Draw the transparent black behind overlay for this dialog
	 * @param batch
	 * @param delta
	 */
	public void drawFadeBehind(ScribbleSpriteBatch batch, float delta)
	{
		if(!isClosing())
		{
			// Rises at 3 per second up to 0.66, e.g. from 0 it takes 0.22 seconds.
			if(parentScreen.currentFadeBehind < 0.66f)
			{
				parentScreen.currentFadeBehind = Math.min(parentScreen.currentFadeBehind + delta * 3.0f, 0.66f);
			}
		}
		else
		{
			// Only the owning dialog lowers the shared fade, and it gives up ownership once the
			// fade reaches 0.
			if(parentScreen.fadeDialog == this)
			{
				if(parentScreen.currentFadeBehind > 0.0f)
				{
					parentScreen.currentFadeBehind = Math.max(parentScreen.currentFadeBehind - delta * 3.0f, 0.0f);
				}
				if(parentScreen.currentFadeBehind <= 0.0f)
				{
					parentScreen.fadeDialog = null;
				}
			}
		}
			
		if(backgroundFade <= 0.001f)
		{
			return;
		}
		
		// Colour is reset to white afterwards so later draws are not tinted black.
		batch.setColor(0.0f, 0.0f, 0.0f, backgroundFade);
		
		batch.draw(BaseAssets.get().dot, 
				screen.getScrollSafeLeft(), 
				screen.getScrollSafeBottom(), 
				BaseScreen.getScreenWidth(), 
				BaseScreen.getScreenHeight());
		
		batch.setColor(Color.WHITE);
	} 
	
	/**
	 * Removes the control from its parent and fires off the done listeners
	 */
	private void internalClosed()
	{
		// Repeat calls are ignored, so listeners fire once.
		if(closed)
		{
			return;
		}
		
		parent.getContainer().removeChild(this);
		closed = true;
		
		// Clear the flag if required
		if(parentScreen.fadeDialog == this)
		{
			parentScreen.fadeDialog = null;
		}
		
		closed();
	}
	
	protected void closed()
	{
		// Listeners are called in the order they were added, before remove().
		for(int i= 0; i < dialogListeners.size; i++)
		{
			dialogListeners.get(i).closed(this);
		}
		
		this.remove();
	}
	
	/**
	 * The maximum width of text in this Dialog that should be used when wrapping block of text
	 * @return
	 */
	protected final float getWrapWidth()
	{
		// Bounds width minus the margin on both sides, e.g. 500 - 2 * 20 = 460.
		return controlVisuals.bounds.width - (getMargin() * 2.0f);
	}
	
	/**
	 * @return The left position of any text on the message
	 */
	public final float getWrapLeft()
	{
		return controlVisuals.bounds.x + getMargin();
	} 
	
	/**
	 * Tell the dialog to close. The dialog is removed and its listeners notified once the close animation finishes
	 */
	public void close()
	{
		// Repeat calls are ignored. Disabling stops input while the exit animation runs.
		if(closing || closed)
		{
			return;
		}
		
		closing = true;
		setEnabled(false);
		
		setCloseAnimation();
	}
	
	/**
	 * Closes the dialog immediately without waiting for the animation
	 */
	public void closeImmediate()
	{
		// Skips the animation and the out noise. internalClosed still prevents a second removal.
		closing = true;
		internalClosed();
	}
	
	
	/**
	 * @return True if the dialog has arrived at it's target location, false if it still needs moving there. 
	 * No effects are applied to this
	 */
	public boolean hasArrived()
	{
		// Allows 5 pixels of error on each axis, measured on the bounds rather than the screen
		// position.
		return 
		MathUtils.isEqual(controlVisuals.bounds.x, targetX, 5.0f)
		&&
		MathUtils.isEqual(controlVisuals.bounds.y, targetY, 5.0f);
		
	}
	
	/**
	 * Position the dialog off the screen on one of the sides so it appears to have been moved out of view.
	 * This is the opposite to setArrivalAnimation
	 */
	private void setCloseAnimation()
	{
		if(getCloseDirection() == CloseDirection.NONE)
		{
			return;
		}
		if(getCloseDirection() == CloseDirection.FADE)
		{
			fadeOut();
			return;
		}
		
		// The out noise plays only if the dialog can be seen.
		if(this.isVisible())
		{
			playNoiseOut();
		}
		
		switch(getCloseDirection()) {
		case UP:
			//We need to make the dialog go up the none offset top
			ySlide.setTargetValue(BaseScreen.getScreenHeight() + screen.getBottom() + BaseScreen.getSize(0.25f), dialogCloseTime, 0.0f);
		break;
		
		case DOWN:
			//We need to make the dialog go down past the none offset bottom
			ySlide.setTargetValue(-getHeight() + screen.getBottom() - BaseScreen.getSize(0.25f), dialogCloseTime, 0.0f);
		break;
			
		case LEFT:
			//Remove the none offset left by the width so it's off the left side 
			xSlide.setTargetValue(-getWidth() + screen.getLeft() - BaseScreen.getSize(0.25f), dialogCloseTime, 0.0f);
		break;
		
		case RIGHT:
			xSlide.setTargetValue(BaseScreen.getScreenWidth() + screen.getLeft() + BaseScreen.getSize(0.25f), dialogCloseTime, 0.0f);
		break;
		}
	}
	
	private void playNoiseOut()
	{
		if(slideNoises != null)
		{
			slideNoises.slideOut();
		}
		else
		{
			if(defaultSlideNoises != null)
			{
				defaultSlideNoises.slideOut();
			}
		}
	}
	
	/**
	 * Sets the target position of this dialog, this will only change in the event of a screen resize
	 */
	public void setTargetPosition()
	{
		// A fraction of 0.5 centres the dialog in the free space.
		targetX = getXPosition(0.5f);
		targetY = getYPosition(0.5f);
	}
	
	/**
	 * @return True if this dialog is in the process of being close
	 */
	public final boolean isClosing()
	{
		return closing;
	}
	
	/**
	 * @return True if the dialog has been closed
	 */
	public final boolean isClosed()
	{
		return closed;
	}
	
	@Override
	public final ContainerHelper getContainer() 
	{
		return container;
	}

	@Override
	public final Container getParent() 
	{
		return parent;
	}
	
    protected final float getYPosition(float fraction)
    {
        // E.g. screen height 800, dialog 400, yOffset 0 and fraction 0.5 give screen bottom + 200.
        return screen.getBottom() + ((BaseScreen.getScreenHeight()  - getHeight() + yOffset) * fraction);
    }   
    
    protected final float getXPosition(float fraction)
    {
    	return screen.getLeft() + ((BaseScreen.getScreenWidth()  - getWidth() + xOffset) * fraction);
    }
        
	/**
	 * Fades out this dialog
	 */
	public void fadeOut() 
	{
		fadeState = FadeState.OUT;
	}
	
	@Override
	public boolean allowUpdates()
	{
		return true;
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
		if(enableBackButton)
		{
			if(keycode == Input.Keys.BACK || keycode == Input.Keys.LEFT) 
			{
				close();
				return true;
			}
		}

		return false;
	}

	/**
	 * Do any last painting that happens after everything else has been done.
	 * @param batch
	 * @param delta 
	 */
	@Override
	public void finishedPainting(ScribbleSpriteBatch batch, float delta) 
	{
		//Sub-classes can do any custom painting here after any dialogs have drawn their background.
	}
	
	protected String getDialogName()
	{
		return null;
	}
	/**
	 * Recalculates the target position and moves the dialog to it.
	 */
	public void moveToTargetPosition()
	{
		setTargetPosition();
		setArrivalAnimation(true);
	}
	
	/**
	 * @return The screen which the dialog is displayed on. Maybe null if no parent screen was given
	 */
	public ContainerScreen getScreen()
	{
		return parentScreen;
	}

	/**
	 * @param batch
	 * @param delta
	 */
	protected void paintAfterFade(ScribbleSpriteBatch batch, float delta) 
	{
		//Override this is you want particle or some other effect to still animate on top of the fade behind
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) 
	{
		// Always consumed so that touches never reach controls behind the dialog.
		return true;
	}

	public boolean hasFadeBehind()
	{
		return fadeBehind;
	}
	
	/**
	 * If this dialog has a background texture, use this as the brighter source of the glow. Otherwise use the same 
	 * behaviour as the NinPatch.
	 * @param batch
	 */
	@Override
	public DynamicTextureRegion getGlow(ScribbleSpriteBatch batch)
	{
		if(dialogImage != null)
		{
			// The glow is cached per dialog in the "game" cache and rebuilt only when missing or
			// disposed.
			DynamicTextureRegion glowImage = GlCache.getTextureCache("game").getRegion(this);
			if(glowImage == null || glowImage.isDisposed())
			{
				GlowCreator glowCreator= GlowCreator.get();
				
				//Get drawing dimensions for creating glow image
				Rectangle drawingRect = glowCreator.getDrawLocation(getWidth(), getHeight());
				
				//Create a image which can be used by the filters
				ScribbleSpriteBatch filterImageBatch = glowCreator.beginFrameBuffer(batch);
				
				//Draw the dialog image into the frame buffer
				filterImageBatch.setShader(null);
				
				filterImageBatch.draw(dialogImage,  
						drawingRect.x, 
						drawingRect.y, 
						drawingRect.width, 
						drawingRect.height);
				
				glowImage = glowCreator.createGlowRegionAndEndDrawing(this, "game", 5, 0.6f, 5);
			}
			return glowImage;
		}
		else
		{
			return super.getGlow(batch);
		}
	}
}
