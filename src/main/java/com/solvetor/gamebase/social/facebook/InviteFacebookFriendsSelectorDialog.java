/*
 * A dialog for picking friends to invite. A FriendSelectorScrollPanel lists the users, the search
 * box narrows the list through setFilter, and the select-all check box pushes its state to every
 * row through the panel. The OK button stays disabled until the panel reports it is loaded.
 * Pressing OK sets okClicked, hands the selected user ids to GameRequestInvitations, and closes
 * the dialog once that call completes. screenResized recomputes the layout from the dialog's
 * margin, and paintText draws the title and a selected-count caption next to the check box.
 */
package com.solvetor.gamebase.social.facebook;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.CheckBox;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogBuilder;
import com.solvetor.gamebase.controls.input.SearchBox;
import com.solvetor.gamebase.controls.input.TextEdit;
import com.solvetor.gamebase.controls.input.TextEditListener;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

public class InviteFacebookFriendsSelectorDialog extends Dialog implements TextPainter {
	private final CheckBox selectAll;
	private final StrokeFontHelper.Settings titleFont, textFont;
	private final FriendSelectorScrollPanel scrollPanel;
	private final String selectFriendsText, selectAllText;
	private final Button closeButton;
	private final SearchBox searchBox;
	private final Button okButton;
	private int maxSelectable;
	/**
	 * Set when OK is pressed and never cleared here, so isOkClicked reports whether OK was ever
	 * pressed rather than whether sending finished.
	 */
	private boolean okClicked;
	public InviteFacebookFriendsSelectorDialog(ContainerScreen parent, NinePatchControl.Textures ninePatchTex, float width, float height, StrokeFontHelper.Settings titleFont, StrokeFontHelper.Settings textFont,
											   String selectFriendsText, String selectAllText, TextureRegion checkBox, TextureRegion checkBoxSelect, TextureRegion checkBoxDisabled,
											   NinePatchControl.Textures scrollBackground, TextureRegion scrollRow1, TextureRegion scrollRow2, TextureRegion checkboxOn,
											   TextureRegion butTex, TextureRegion closeX, TextureRegion searchTextureRegion, TextureRegion giftTextureRegion,
											   NinePatchControl.Textures searchEditTextures, StrokeFontHelper.Settings largeFontSettings) {
		super(new DialogBuilder().setParent(parent).setNinPatchTexture(ninePatchTex).setWidth(width).setHeight(height));
		this.titleFont = titleFont;
		this.textFont = textFont;
		this.selectFriendsText = selectFriendsText;
		this.selectAllText = selectAllText;
		setEnableBackButton(true);
		selectAll = new CheckBox(this, checkBox, checkBoxSelect, checkBoxDisabled, 0.08f);
		// The listener reads scrollPanel only when clicked, after the constructor below has
		// assigned it, and passes the box's current state to the panel's selectAll.
		selectAll.addClickListener(new ButtonListener() {
			@Override public boolean clicked(BaseControl sender) {
				scrollPanel.selectAll(selectAll.getState());
				return true;
			}
		});
		// This initial size is provisional, because screenResized sets the panel's position, width
		// and height from the OK button and the margins.
		scrollPanel = new FriendSelectorScrollPanel(this, scrollBackground, getWidth() - getMargin() * 2, getHeight() - getMargin() - 2, scrollRow1, scrollRow2, checkboxOn, butTex, largeFontSettings);
		closeButton = new Button(this, closeX, BaseScreen.getSize(0.12f));
		closeButton.addClickListener(new ButtonListener() {
			@Override public boolean clicked(BaseControl sender) {
				close();
				return true;
			}
		});
		searchBox = new SearchBox(this, largeFontSettings, searchEditTextures, searchTextureRegion);
		searchBox.addListener(new TextEditListener() {
			@Override public void textChanged(TextEdit sender) {
				scrollPanel.setFilter(sender.getText());
			}
		});
		okButton = new Button(this, butTex, 0.12f);
		okButton.addClickListener(new ButtonListener() {
			@Override public boolean clicked(BaseControl sender) {
				// giftTextureRegion is captured from the constructor parameter here, since it is
				// not stored in a field.
				okClicked(giftTextureRegion);
				return true;
			}
		});
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	/**
	 * The flag is set before the invitation call starts, and the dialog closes only from the
	 * completion callback, whatever result that callback receives.
	 */
	private void okClicked(TextureRegion giftTextureRegion) {
		okClicked = true;
		new GameRequestInvitations().handleInvitations(scrollPanel.getSelectedUserIds(), giftTextureRegion, 1, new ASyncCompletionListener() {
			@Override public void completed(Object result) {
				close();
			}
		});
	}

	@Override public boolean update(float deltaTime) {
		// This is re-evaluated every frame, so OK becomes clickable on the first update after the
		// friend list finishes loading.
		okButton.setEnabled(scrollPanel.isLoaded());
		return super.update(deltaTime);
	}

	/**
	 * Controls are laid out bottom-up: OK sits at the bottom right, the scroll panel starts half a
	 * margin above OK's top, and the search box starts one margin above the panel's top. Example:
	 * with a margin of 20 and OK's top at 70, the panel bottom is 80. Its height is then the
	 * dialog height minus 80 minus getSize(0.25f), which leaves that strip for the search box and
	 * title.
	 */
	@Override public void screenResized() {
		super.screenResized();
		selectAll.setLeft(getMargin());
		selectAll.setBottom(getMargin());

		okButton.setRight(getWidth() - getMargin() * 0.5f);
		okButton.setBottom(getMargin() * 0.5f);

		scrollPanel.setLeft(getMargin());
		scrollPanel.setBottom(okButton.getTop() + getMargin() * 0.5f);
		scrollPanel.setWidth(getWrapWidth());
		scrollPanel.setHeight(getHeight() - scrollPanel.getBottom() - BaseScreen.getSize(0.25f));

		closeButton.setRight(getWidth() - getMargin() * 0.5f);
		closeButton.setTop(getHeight() - getMargin() * 0.5f);

		searchBox.setLeft(getMargin());
		searchBox.setBottom(scrollPanel.getBottom() + scrollPanel.getHeight() + getMargin());
		searchBox.setHeight(BaseScreen.getSize(0.08f));
		// The width is a fixed 0.618034 of the whole dialog width, not the wrap width the panel
		// uses.
		searchBox.setWidth(getWidth() * 0.618034f);
	}

	/**
	 * Both targets are given as fractions passed to getXPosition and getYPosition, and they are
	 * stored in the inherited targetX and targetY.
	 */
	@Override public void setTargetPosition() {
		targetX = getXPosition(0.5f);
		targetY = getYPosition(0.95f);
	}

	/**
	 * The title is shrunk to fit at most 75% of the dialog width and drawn one margin in from the
	 * left, just below the top edge.
	 */
	@Override public void paintText(ScribbleSpriteBatch batch, float parentAlpha) {
		StrokeFontHelper font = titleFont.set();
		font.setMaxTextWidth(selectFriendsText, getWidth() * 0.75f);
		font.drawText(batch, selectFriendsText, getLeft() + getMargin(), getTop() - BaseScreen.getSize(0.04f), getWrapWidth(), Align.left, false, true);
		font = textFont.set();
		// With the check box visible, the caption is selectAllText followed by something like "
		// (3/40)", which counts selected users against all users. Otherwise it reads "3 / " plus
		// maxSelectable and starts at the check box's left edge.
		if (selectAll.isVisible()) {
			String text = selectAllText + "  (" + getSelectedCount() + "/" + getUserCount() + ")";
			font.setMaxTextWidth(text, getWidth() * 0.5f);
			font.drawText(batch, text, selectAll.getScreenRight() + selectAll.getWidth() * 0.34f, selectAll.getScreenTop() - selectAll.getHeight() * 0.15f);
		} else {
			String text = getSelectedCount() + " / " + maxSelectable;
			font.setMaxTextWidth(text, getWidth() * 0.5f);
			font.drawText(batch, text, selectAll.getScreenLeft(), selectAll.getScreenTop() - selectAll.getHeight() * 0.15f);
		}
	}

	/**
	 * Both counts are fetched from the scroll panel on every paint, so the caption follows
	 * selection changes without extra bookkeeping.
	 */
	private int getUserCount() {
		return scrollPanel.getUserCount();
	}

	private int getSelectedCount() {
		return scrollPanel.getSelectedCount();
	}
}
