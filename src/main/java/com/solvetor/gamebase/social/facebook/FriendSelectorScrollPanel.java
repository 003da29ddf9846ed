/*
 * Scroll panel that lists the user's invitable Facebook friends as selectable buttons. Work starts
 * in the constructor and runs as a chain: request permissions, receive them in
 * permissionsCallback, make sure a user sync has completed, fetch invitable friends, then build
 * buttons on the render thread and lay them out in a grid. The loading spinner stays visible until
 * the fetch answers or an error path hides it; each error path shows an error dialog, and the
 * friend-list error closes the enclosing dialog too. A lower-cased filter hides buttons whose
 * names do not contain it, and layout reruns on filter change and on screen resize.
 */
package com.solvetor.gamebase.social.facebook;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.LoadingCircle;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogListener;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.controls.dialogs.ScrollPanel;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.social.InvitableUserButton;
import com.solvetor.gamebase.social.facebook.api.FacebookApi;
import com.solvetor.gamebase.social.facebook.api.InvitableUserResponse;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

import java.util.Arrays;
import java.util.Set;

public class FriendSelectorScrollPanel extends ScrollPanel implements PermissionListener
	{
	public static final String TAG = "FriendSelectorScrollPanel";

	/**
	 * Stays visible until a fetch result arrives or an error path hides it; isLoaded relies on
	 * this.
	 */
	LoadingCircle loadingCircle;

	Array<InvitableUserButton> userButtons = new Array<InvitableUserButton>();

	private final TextureRegion anonUserImage;
	private final TextureRegion leaderBoardFrame;
	private final StrokeFontHelper.Settings nameFontSettings;
	private final TextureRegion selectedTick;
	/**
	 * Zero or less means no click limit is attached; above zero each button gets a listener that
	 * enforces the limit.
	 */
	private int maxSelectable;
	/**
	 * Held lower-cased; null or empty shows every button.
	 */
	private String filter;

	private final static int BUTTONS_PER_ROW = 4;
	/**
	 * A size fraction converted through BaseScreen.getSize; also the row step unit, as rows sit
	 * two button widths apart.
	 */
	private final static float BUTTON_WIDTH = 0.1F;

	public FriendSelectorScrollPanel(Container screen, NinePatchControl.Textures frameTextures, float width, float height, TextureRegion loadingSpinner, TextureRegion anonUserImage, TextureRegion leaderBoardFrame, TextureRegion selectedTick, StrokeFontHelper.Settings nameFontSettings)
		{
		super(screen, frameTextures, width, height);

		Logger.log(TAG, "FriendSelectorScrollPanel");
		
		loadingCircle = new LoadingCircle(this, loadingSpinner);
		
		this.anonUserImage = anonUserImage;
		this.leaderBoardFrame = leaderBoardFrame;
		this.selectedTick = selectedTick;
		this.nameFontSettings = nameFontSettings;

		checkPermissions();
		}

	/**
	 * The parent is cast to Dialog, so the panel must sit directly inside a Dialog or this throws.
	 */
	public boolean isLoaded()
		{
		if(loadingCircle.isVisible())
			{
			return false;
			}

		if(((Dialog)parent).isClosing())
			{
			return false;
			}

		return true;
		}
	
	@Override
	public boolean update(float delta)
		{
		boolean updated = super.update(delta);

		// Recentred every frame so the spinner follows size changes of the panel.
		loadingCircle.setLeft(getWidth() * 0.5F);
		loadingCircle.setBottom(getHeight() * 0.5F);

		return updated;
		}

	/**
	 * If a sync is running, this blocks polling every 100 ms until it ends, then fetches friends
	 * without starting another sync. Otherwise it starts a sync and fetches only on an OK result,
	 * showing the sync error otherwise.
	 */
	private void syncWithFacebook()
		{
		Logger.log(TAG, "syncWithFacebook");
		boolean waitedDueToSyncInProgress = false;
		
		while(SyncManager.get().isSyncInProgress())
			{
			waitedDueToSyncInProgress = true;
			GwtHelper.get().sleepWait(100);
			}

		if(waitedDueToSyncInProgress == false)
			{
			SyncManager.get().sync(new ASyncCompletionListener()
			{
				@Override
				public void completed(Object result)
				{
				if(result == "OK")
					{
					getFriends();
					}
				else
					{
					syncErrorOccurred();
					}
				}
			});
			}
		else
			{
			getFriends();
			}
		}
	
	private void getFriends()
		{
		Logger.log(TAG, "getFriends");
		// The token may be null when none is available or it was marked invalid.
		FacebookApi.getInvitableFriends(ScribbleGame.facebookManager.getAccessToken(), new InvitableFriendsResponseHandler());
		}
	
	private void checkPermissions()
		{
		Logger.log(TAG, "checkPermissions");
		// Read, not publish, permissions; the answer arrives in permissionsCallback, which
		// continues the chain.
		ScribbleGame.facebookManager.requestPermissions(ScribbleGame.getGame().getFacebookPermissions(), false, this);
		}
	
	private void handleResponse(InvitableUserResponse data)
		{
		Logger.log(TAG, "handleResponse");
		try
			{
			// Sorts in place by the elements' natural ordering, which fixes the button order and
			// so the grid order.
			Arrays.sort(data.data);
			
			for(InvitableUserResponse.InvitableUserData user : data.data)
				{
				InvitableUserButton button = new InvitableUserButton(this, user, user.id, anonUserImage, leaderBoardFrame, selectedTick, nameFontSettings, BUTTON_WIDTH);
				if(maxSelectable > 0)
					{
					button.addClickListener(new ButtonListener()
					{
						@Override
						public boolean clicked(BaseControl caller)
						{
						// When the click pushes the selected count past the limit: with a limit
						// above one the clicked button is deselected, undoing e.g. a fifth pick at
						// limit 4; with a limit of one every button is cleared and only the
						// clicked one reselected, so the click moves the single selection.
						if(getSelectedCount() > maxSelectable)
							{
							if(maxSelectable > 1)
								{
								((InvitableUserButton)caller).setSelected(false);
								}
							else
								{
								selectAll(false);
								((InvitableUserButton)caller).setSelected(true);
								}
							}

						return super.clicked(caller);
						}
					});
					}
				userButtons.add(button);
				}

			positionButtons();
			}
		catch(RuntimeException ex)
			{
			ErrorHandler.logError(ex, false);
			unableToGetFriendListError(ex);
			}
		}

	void selectAll(boolean select)
		{
		for(int m = 0; m < userButtons.size; m++)
			{
			userButtons.get(m).setSelected(select);
			}
		}
	
	int getSelectedCount()
		{
		int count = 0;
		for(int m = 0; m < userButtons.size; m++)
			{
			InvitableUserButton button = userButtons.get(m);
			if(button.isSelected())
				{
				count++;
				}
			}
		
		return count;
		}

	private void connectErrorOccurred()
	{
		Logger.log(TAG, "connectErrorOccurred");
		loadingCircle.setVisible(false);
		ErrorDialog.showError(null, LanguageManager.getString("text-Unable_to_connect_to_Facebook"));	
	}
	
	private void syncErrorOccurred()
	{
		Logger.log(TAG, "syncErrorOccurred");
		loadingCircle.setVisible(false);
		ErrorDialog.showError(null, LanguageManager.getString("text-Unable_to_sync_to_Facebook"));	
	}
	
	private void unableToGetFriendListError(Object errorDetails)
		{
		Logger.log(TAG, "unableToGetFriendListError");
		loadingCircle.setVisible(false);
		String errorMessage;
		// Other throwables append their message to the text; a NullPointerException gets the plain
		// text, as does any detail that is neither a Throwable nor a String.
		if(errorDetails instanceof Throwable && (errorDetails instanceof NullPointerException == false))
			{
			errorMessage = LanguageManager.getString("text-Unable_to_get_friend_list") + "\r\n" + ((Throwable)errorDetails).getLocalizedMessage();
			}
		else if(errorDetails instanceof String)
			{
			errorMessage = LanguageManager.getString("text-Unable_to_get_friend_list") + "\r\n" + errorDetails;
			}
		else
			{
			errorMessage = LanguageManager.getString("text-Unable_to_get_friend_list");
			}
		
		ErrorDialog.showError(null, errorMessage, new DialogListener()
		{
			@Override
			public boolean closed(Dialog dialog)
			{
			// Dismissing the error also closes the enclosing dialog, so a failed load ends the
			// whole selector.
			if(getParent() instanceof Dialog)
				{
				((Dialog)getParent()).close();
				}
			return true;
			}
		});
		}
	
	public int getUserCount()
		{
		return userButtons.size;
		}

	@Override
	public void screenResized()
		{
		super.screenResized();

		positionButtons();
		}
	
	/**
	 * Lays visible buttons left to right, wrapping when the next would pass the right edge.
	 * Spacing spreads four buttons over the width: with width 1000, margin 10, button 100 it is
	 * (1000 - 40 - 400) / 3 + 100 = 286.67, so lefts are 10, 296.67, 583.33 and 870 (ending at
	 * 970); the fifth at 1156.67 wraps.
	 */
	private void positionButtons()
		{
		if(userButtons.size == 0)
			{
			return;
			}
		
		float buttonWidth = BaseScreen.getSize(BUTTON_WIDTH);
		
		float spacing = (getWidth() - Dialog.getMargin() * BUTTONS_PER_ROW - buttonWidth * BUTTONS_PER_ROW) / (BUTTONS_PER_ROW - 1) + buttonWidth;
		
		float cursor = getLeft() + Dialog.getMargin();
		float bottom = getTop() - Dialog.getMargin() * 2F - buttonWidth - screen.getBottom();
		
		for(int m = 0; m < userButtons.size; m++)
			{
			InvitableUserButton button = userButtons.get(m);

			// Hidden buttons take no slot, so matching buttons pack together without gaps.
			if(StringUtils.isNullOrEmpty(filter) == false && button.getUser().name.toLowerCase().contains(filter) == false)
				{
				button.setVisible(false);
				continue;
				}
			
			button.setVisible(true);
			
			// Wrap to a new row when the button would overflow the panel
			if(cursor + buttonWidth > getLeft() + getWidth())
				{
				cursor = getLeft() + Dialog.getMargin();
				bottom -= buttonWidth * 2F;
				}

			button.setLeft(cursor);
			button.setBottom(bottom);
			cursor += spacing;
			}

		if(userButtons.size > 0)
			{
			// Scroll limits run from the top position to below the last button in the array.
			maxYOffset = -screen.getBottom();
			minYOffset = userButtons.get(userButtons.size - 1).getBottom() - getBottom() - buttonWidth;
			}
		
		scrollY = true;

		setScrollBoundsToChildren(Dialog.getMargin() * 2F);
		}

	public void setFilter(String text)
		{
		// Lower-casing here and comparing with lower-cased names makes the match case-insensitive.
		filter = text.toLowerCase();
		
		positionButtons();
		}
	
	public Array<String> getSelectedUserIds()
		{
		// Selected buttons count even when the filter hides them.
		Array<String> ids = new Array<String>();
		for(int m = 0; m < userButtons.size; m++)
			{
			if(userButtons.get(m).isSelected())
				{
				ids.add(userButtons.get(m).getUser().id);
				}
			}
		
		return ids;
		}
	
	@Override
	public void permissionsCallback(Set<String> permissions)
		{
		Logger.log(TAG, "permissionsCallback");
		// Without the friends permission the chain stops here with a permissions error.
		if(permissions.contains(FacebookManager.PERMISSION_USER_FRIENDS))
			{
			syncWithFacebook();
			}
		else
			{
			unableToGetFriendListError(LanguageManager.getString("text-Permissions_error"));
			}
		}

	/**
	 * Receives the friend fetch result. The spinner is hidden first in every case; a Throwable
	 * goes to the error path, a friend list is handed to the render thread through postRunnable
	 * because it creates and positions controls, and any other result type ends silently.
	 */
	private class InvitableFriendsResponseHandler implements ASyncCompletionListener
		{
		@Override
		public void completed(final Object result)
		{
		Logger.log(TAG, "InvitableFriendsResponseHandler.completed");
		loadingCircle.setVisible(false);
		if(result instanceof Throwable)
			{
			handleError((Throwable)result);
			}
		else if(result instanceof InvitableUserResponse)
			{
			Gdx.app.postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
				handleResponse((InvitableUserResponse) result);
				}
			});
			}
		}

		private void handleError(Throwable error)
		{
		Logger.log(TAG, "InvitableFriendsResponseHandler.handleError");
		ErrorHandler.logError(error, false);
		unableToGetFriendListError(error);
		}
		}
	}
