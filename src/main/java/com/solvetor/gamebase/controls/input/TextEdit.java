/*
 * Single-line text input built on the nine-patch control. While it has focus, printable ASCII keys
 * append to the text, backspace removes the last character, and return or newline calls lostFocus,
 * which hides the on-screen keyboard. Two clicks less than 400 ms apart select all, so the next
 * printable key replaces the text and backspace clears it. Painting draws the background, then
 * clips the text and a blinking cursor or selection highlight to the control's screen rectangle.
 * Text changes, focus gains and focus losses go to the listeners in the order they were added.
 */
package com.solvetor.gamebase.controls.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.string.StringUtils;

/**
 * Text edit control. Currently only takes keyboard input en masse, ie there is no handling of the left and right
 * keys moving the cursor around.
 */
public class TextEdit extends NinePatchControl {

	public static final int BACKSPACE = 8;
	public static final int RETURN = 13;
	public static final int NEWLINE = 10;

	public int textAlignment = Align.left;
	public boolean restrictWidth = true;
	/**
	 * Zero means no length limit, both in keyTyped and in setWidthToMaxLength.
	 */
	int maxLength = 0;
	Color textColour = Color.WHITE;
	/**
	 * Time of the last click in milliseconds. touchDown resets it to 0 when it cancels select-all,
	 * so the next click cannot count as a double click.
	 */
	long lastClickedTime = 0;
	/**
	 * Padding from the control's left edge to the text, and the y offset from the bottom that is
	 * passed to drawText. Both are recomputed by calculateOffsets.
	 */
	float textXOffset;
	float textYOffset;
	private String text = "";
	private boolean allSelected = false;
	private Array<TextEditListener> listeners = new Array<TextEditListener>();
	/**
	 * Screen x of the text's left edge. drawText sets it and drawCursor reads it in the same
	 * paint, so drawText must run first.
	 */
	private float textLeft;
	private Rectangle area = new Rectangle();
	StrokeFontHelper.Settings fontSettings;

	public TextEdit(Container parent, StrokeFontHelper.Settings fontSettings, Textures textures) {
		super(parent, 1, 1, textures);
		this.fontSettings = fontSettings;
		fontSettings.set();
		// Height becomes 1.5 line heights, replacing the 1x1 size passed to the base constructor.
		setHeight(fontSettings.getFont().getLineHeight() * 1.5f);
		setWidth(500);
	}

	public void addListener(TextEditListener listener) {
		listeners.add(listener);
	}

	/**
	 * A text edit consists of a 9-patch control. This sets the location where the text should go, rather than the
	 * location of the control itself.
	 */
	public void setTextPosition(float left, float bottom) {
		// The offsets depend on the current height, so they are refreshed before being subtracted.
		calculateOffsets();
		setLeft(left - textXOffset);
		setBottom(bottom - textYOffset);
	}

	public float getTextXOffset() {
		return textXOffset;
	}

	public float getTextYOffset() {
		return textYOffset;
	}

	/**
	 * Sizes the control to fit maxLength 'W' characters plus padding on both sides; for example,
	 * maxLength 3 measures "WWW". When maxLength is 0 the width is left unchanged.
	 */
	public void setWidthToMaxLength() {
		StrokeFontHelper stringRenderer = fontSettings.set();
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
		for (int i = 0; i < maxLength; i++) {
			builder.append('W');
		}
		if (maxLength > 0) {
			calculateOffsets();
			setWidth(stringRenderer.getBounds(builder.toString()).width + 2 * textXOffset);
		}
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength, boolean setWidth) {
		this.maxLength = maxLength;
		if (setWidth) {
			setWidthToMaxLength();
		}
	}

	/**
	 * Calculates the X and Y offsets for the text edit, based on the height.
	 */
	public void calculateOffsets() {
		fontSettings.set();
		textXOffset = BaseScreen.getSize(0.02f);
		// Centres the cap height vertically. With height 60 and cap height 20 this is 20 + (60 -
		// 20) * 0.5 = 40.
		textYOffset = fontSettings.getFont().getCapHeight() + (getHeight() - fontSettings.getFont().getCapHeight()) * 0.5f;
	}

	@Override
	public boolean update(float delta) {
		if (text == null) {
			setText("");
		}
		// The non-short-circuit | makes super.update always run. While the control has focus, the
		// result is true whatever the base returns.
		return super.update(delta) | hasFocus();
	}

	public Color getTextColour() {
		return textColour;
	}

	public void setTextColour(Color textColour) {
		this.textColour = textColour;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
		drawBackground(batch, getLeft(), getBottom(), getWidth(), getHeight());
		fontSettings.set();
		calculateOffsets();
		// Pending sprites are flushed first so that the background is not clipped by the scissor
		// pushed below.
		batch.flush();
		Rectangle scissor = new Rectangle();
		area.set(getScreenLeft(), getScreenBottom(), getWidth(), getHeight());
		ScissorStack.calculateScissors(screen.getCamera(), batch.getTransformMatrix(), area, scissor);
		// pushScissors returns false for an empty area, and then nothing is drawn and nothing
		// needs popping.
		if (ScissorStack.pushScissors(scissor)) {
			try {
				paintClipped(batch);
			} finally {
				// Sprites are flushed before the pop so that they are drawn under this scissor,
				// even if painting throws.
				batch.flush();
				ScissorStack.popScissors();
			}
		}
	}

	protected void paintClipped(ScribbleSpriteBatch batch) {
		GlyphLayout bounds = drawText(batch);
		drawCursor(batch, bounds);
	}

	protected GlyphLayout drawText(SpriteBatch batch) {
		StrokeFontHelper stringRenderer = fontSettings.set();
		GlyphLayout bounds = stringRenderer.getBounds(text);
		float textWidth = getWidth() - (textXOffset * 2);
		textLeft = getScreenLeft() + textXOffset;
		// Align values are bit flags. Centre adds half the free space and right adds all of it.
		// For example, width 200, padding 10 and text width 80 give a centre shift of (180 - 80) *
		// 0.5 = 50.
		if ((textAlignment & Align.center) > 0) {
			textLeft += (textWidth - bounds.width) * 0.5f;
		} else if ((textAlignment & Align.right) > 0) {
			textLeft += textWidth - bounds.width;
		}
		// Alignment is already applied through textLeft, so the text is drawn left aligned.
		stringRenderer.drawText(batch, text, textLeft, getScreenBottom() + textYOffset, textWidth, Align.left, false, false);
		batch.setShader(null);
		return bounds;
	}

	protected void drawBackground(ScribbleSpriteBatch batch, float left, float bottom, float width, float height) {
		// The arguments are ignored; the base paint draws at the control's own screen rectangle.
		super.paint(batch, 0);
	}

	protected void drawCursor(ScribbleSpriteBatch batch, GlyphLayout bounds) {
		if (!hasFocus()) {
			return;
		}
		// The cursor and the selection use NEGATIVE blending, which is pushed here and popped at
		// the end.
		batch.getBlendingStack().pushBlendFunction(BlendingStack.BlendType.NEGATIVE);
		float cursorHeight = getHeight() * 0.66f;
		float cursorWidth = BaseScreen.getSize(0.005f);
		// The cursor sits one cursor width past the end of the measured text.
		float cursorLeft = textLeft + bounds.width + cursorWidth;
		if (allSelected) {
			batch.draw(BaseAssets.get().dot, textLeft - cursorWidth, getScreenBottom() + (getHeight() - (cursorHeight * 1.2f)) * 0.25f, cursorLeft - textLeft + cursorWidth, cursorHeight * 1.35f);
		} else if ((TimeUtils.millis() * 2 / 1000) % 2 == 0) {
			batch.draw(BaseAssets.get().dot, cursorLeft, getScreenBottom() + (getHeight() - cursorHeight) * 0.5f, cursorWidth, cursorHeight);
		}
		batch.getBlendingStack().popBlendFunction();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (hasFocus() && allSelected) {
			setAllSelected(false);
			lastClickedTime = 0;
		}
		// A touch while all text is selected cancels the selection.
		Gdx.input.setOnscreenKeyboardVisible(true);
		super.touchDown(screenX, screenY, pointer, button);
		return true;
	}

	@Override
	public boolean clicked(int screenX, int screenY, int pointer, int button) {
		// Two clicks less than 400 ms apart select all. setAllSelected refuses this when the text
		// is empty.
		if (TimeUtils.millis() - lastClickedTime < 400) {
			setAllSelected(true);
		}
		lastClickedTime = TimeUtils.millis();
		super.clicked(screenX, screenY, pointer, button);
		return true;
	}

	/**
	 * The selection is kept only when there is text to select.
	 */
	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
		if (StringUtils.isNullOrEmpty(text)) {
			this.allSelected = false;
		}
	}

	@Override
	public boolean keyTyped(char character) {
		if (!hasFocus()) {
			return false;
		}
		if (character >= 32 && character <= 126) {
			// Once maxLength is reached, a character is accepted only when it replaces a
			// selection.
			if (maxLength == 0 || text.length() < maxLength || allSelected) {
				if (allSelected) {
					setText(Character.toString(character));
					setAllSelected(false);
				} else if (restrictWidth) {
					// With restrictWidth set, the character is dropped if the new text would reach
					// 90% of the control width.
					if (fontSettings.set().getBounds(text + Character.toString(character)).width < getWidth() * 0.9f) {
						setText(text + Character.toString(character));
					}
				} else {
					setText(text + Character.toString(character));
				}
			}
			// Printable characters are consumed even when they are rejected.
			return true;
		} else if (character == BACKSPACE) {
			if (text.length() > 0) {
				if (allSelected) {
					setText("");
				} else {
					setText(text.substring(0, text.length() - 1));
				}
			}
			return true;
		} else if (character == RETURN || character == NEWLINE) {
			lostFocus();
		}
		return false;
	}

	public String getText() {
		// Callers get the text without leading or trailing whitespace; the stored text keeps it.
		return text.trim();
	}

	public void setText(String text) {
		// The argument must not be null, because equals is called on it. Unchanged text returns
		// early, so listeners hear only real changes.
		if (text.equals(this.text)) {
			return;
		}
		this.text = text;
		if (StringUtils.isNullOrEmpty(text)) {
			setAllSelected(false);
		}
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).textChanged(this);
		}
	}

	@Override
	public void gainedFocus() {
		Gdx.input.setOnscreenKeyboardVisible(true);
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).gainedFocus(this);
		}
	}

	@Override
	public void lostFocus() {
		Gdx.input.setOnscreenKeyboardVisible(false);
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).lostFocus(this);
		}
	}
}
