/*
 * A selectable entry in a friend-invite scroll panel that shows a user's framed profile picture, a
 * tick when selected, and a shortened name. Clicking toggles the selection, and an unselected
 * entry fades its frame and name. Painting and text drawing skip buttons outside the panel's
 * visible area, allowing for the panel's scroll offset. Touch callbacks forward to the base button
 * but always return false.
 */
package com.solvetor.gamebase.social;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.social.facebook.FriendSelectorScrollPanel;
import com.solvetor.gamebase.social.facebook.api.InvitableUserResponse;

public class InvitableUserButton extends Button implements TextPainter {

	private final String profileImageId;
	private FriendSelectorScrollPanel parentDialog;
	private InvitableUserResponse.InvitableUserData user;
	private String name;
	private TextureRegion leaderBoardFrame, selectedTick;
	private StrokeFontHelper.Settings nameFont;
	/**
	 * Entries start selected, so the first click deselects.
	 */
	private boolean selected = true;

	private final static float UNSELECTED_FADE = 0.5f;

	public InvitableUserButton(Container parent, InvitableUserResponse.InvitableUserData user, String profileImageId,
							   TextureRegion buttonImage, TextureRegion leaderBoardFrame, TextureRegion selectedTick,
							   StrokeFontHelper.Settings nameFont, float pressedSize)
	{
		super(parent, buttonImage, pressedSize);
		this.profileImageId = profileImageId;
		// The parent must be a FriendSelectorScrollPanel, or this cast throws.
		parentDialog = (FriendSelectorScrollPanel) parent;
		this.user = user;
		name = user.name;
		this.leaderBoardFrame = leaderBoardFrame;
		this.selectedTick = selectedTick;
		this.nameFont = nameFont;

		//Reduce the names down to first names and last name initial
		if (name.indexOf(' ') > 0 && name.length() > name.indexOf(' ') + 2)
		{
			name = name.substring(0, name.indexOf(' ') + 2);
		}
	}
	
	@Override
	public void clicked() 
	{
		selected = !selected;
		super.clicked();
	}

	@Override
	public void paint(ScribbleSpriteBatch sb, float parentAlpha) 
	{
		// The bottom edge is shifted by the panel's scroll offset and the screen bottom before the
		// visibility test, so rows scrolled out of view draw nothing.
		if (!BaseScreen.isOnScreen(getLeft(), getBottom() - parentDialog.getYOffset() - screen.getBottom(), getWidth(), getHeight())) return;

		//Draw leaderboard background
		float alpha = selected ? 1 : UNSELECTED_FADE;
		// Colour channels scale with both downScale and the selection fade; an unselected entry at
		// downScale 1 draws at half brightness and half opacity.
		sb.setColor(downScale * alpha, downScale * alpha, downScale * alpha, alpha);
		// The frame is 1.2 times as wide and 1.24 times as tall as the button, and is moved left
		// 0.1 and down 0.12 of the button size, which centres it: 0.1+1+0.1=1.2 and
		// 0.12+1+0.12=1.24.
		sb.draw(leaderBoardFrame, getScreenLeft() - getWidth() * 0.1f, getScreenBottom() - getHeight() * 0.12f, getWidth() * xOrigin * 1.2f,
				getHeight() * yOrigin * 1.24f, getWidth() * 1.2f, getHeight() * 1.24f, downScale, downScale, 0);
		
		//Store the user's profile image
		buttonImage = ScribbleGame.userManager.getUserImage(profileImageId, user.picture.data.url, sb);


		super.paint(sb, parentAlpha);

		//Draw tick
		if (selected && downScale > pressedSize)
		{
			// Subtracting negative factors moves the tick right by 0.2 and up by 0.8 of the button
			// size. Its scale is downScale to the tenth power, so at 0.95 it draws at about 0.6.
			sb.draw(selectedTick, getScreenLeft() - getWidth() * -0.2f, getScreenBottom() - getHeight() * -0.8f, getWidth() * xOrigin * 0.6f,
					getHeight() * yOrigin * 0.6f, getWidth() * 0.6f, getHeight() * 0.6f, (float)Math.pow(downScale, 10), (float)Math.pow(downScale, 10), 0);

		}
		// Restores the batch colour so later draws are not tinted or faded.
		sb.setColor(Color.WHITE);
	}

	@Override
	public void paintText(ScribbleSpriteBatch sb, float parentAlpha)
	{
		if (!BaseScreen.isOnScreen(getLeft(), getBottom() - parentDialog.getYOffset() - screen.getBottom(), getWidth(), getHeight())) return;

		StrokeFontHelper font = nameFont.set();
		// Unselected names fade to 0.7, lighter than the 0.5 used for the frame.
		font.setFade(selected ? 1 : UNSELECTED_FADE + 0.2f);
		//Scale down if we're going to overrun the button
		font.setMaxTextWidth(name, getWidth() * 1.9f);
		//Selected names are keyed by this button, unselected ones by the text key
		font.drawTextWithKey(sb, selected ? this : Long.valueOf(font.getKey(name)), name, getScreenLeft(),
				getScreenBottom() - BaseScreen.getSize(0.02f), getWidth(), Align.center, false, false);
	}

	public InvitableUserResponse.InvitableUserData getUser() 
	{
		return user;
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) 
	{
		// Touch y is flipped against the screen height before the containment test, and touches
		// outside the panel are ignored.
		if (!parentDialog.isInControl(x, BaseScreen.getScreenHeight() - y)) return false;
		super.touchDown(x, y, pointer, button);
		return false;
	}
	
	@Override
	public boolean touchEnter (int x, int y, int pointer, int button) 
	{
		if (!parentDialog.isInControl(x, BaseScreen.getScreenHeight() - y)) return false;
		super.touchEnter(x, y, pointer, button);
		return false;
	}
	
	@Override
	public boolean touchLeave (int x, int y, int pointer, int button) 
	{
		// Leave and up events reach the base without the panel test, so a press begun inside the
		// panel can still finish outside it.
		super.touchLeave(x, y, pointer, button);
		return false;
	}
	
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) 
	{
		super.touchUp(x, y, pointer, button);
		return false;
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
}
