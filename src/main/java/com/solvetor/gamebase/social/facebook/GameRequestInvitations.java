/*
 * Sends Facebook game requests to selected friends in batches and rewards the user for newly
 * invited friends. Ids are split into comma-separated lists of at most 50; with several lists the
 * user first sees a notice and sending starts when it closes. Lists are sent one after another,
 * each started from the previous one's completion, accumulating the sent count and coins in the
 * instance fields. After the last list a summary dialog, an analytics event and the completion
 * listener follow.
 */
package com.solvetor.gamebase.social.facebook;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogListener;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.localisation.LanguageManager;

import java.util.HashSet;

public class GameRequestInvitations
	{
	private ASyncCompletionListener completionListener;
	private int invitationsSent;
	private TextureRegion giftIcon;
	private int totalCoinsReceived;
	private int coinsForInvitations;

	public GameRequestInvitations()
		{
		}

	public void handleInvitations(Array<String> ids, TextureRegion giftIcon, int coinReward, ASyncCompletionListener completionListener)
		{
		// Stored before the empty check, but an empty id list returns without calling the
		// completion listener.
		this.giftIcon = giftIcon;
		this.completionListener = completionListener;
		this.coinsForInvitations = coinReward;

		if(ids.size == 0)
			{
			return;
			}

		// Counters reset per run, since one instance can handle several rounds.
		invitationsSent = 0;
		totalCoinsReceived = 0;
		Array<String> lists = getSelectedIdCsvList(ids);

		// Several batches mean several request dialogs, so the user is told the count first and
		// sending begins only after the notice closes.
		if(lists.size > 1)
			{
			final Array<String> csvList = lists;
			
			IconDialog.show(BaseAssets.get().infoIcon, LanguageManager.getString("title-Just_to_let_you_know"), LanguageManager.formatString("text-multi_friend_dlg_message", ScribbleGame.getGame().getDisplayName(), csvList.size), IconDialog.IconLayout.LEFT, 0.95F, true, new DialogListener()
			{
			@Override
			public boolean closed(Dialog dialog)
				{
				inviteFriends(csvList, 0);
				return true;
				}
			});
			}
		else
			{
			inviteFriends(lists, 0);
			}
		}

	// Sends one request per csv list, moving on to the next list when the previous one completes
	private void inviteFriends(final Array<String> inviteLists, final int index)
		{
		ScribbleGame.facebookManager.inviteFriends(LanguageManager.getString("text-You_should_try_this_game!"), LanguageManager.getString("text-Invite_Friends"), new GameRequestListener()
		{
			@Override
			public void completed(Result result, HashSet<String> invitedUserIds, String errorMessage)
			{
			Gdx.app.log("inviteFriends completed", result.toString());
			if(result == GameRequestListener.Result.SENT)
				{
				invitationsSent += invitedUserIds.size();

				// Coins are paid only for ids that grow the user's invited set: a set of 3 that
				// becomes 5 gives numExtra 2 and 2 × coinsForInvitations; re-inviting known
				// friends earns nothing.
				int orig = ScribbleGame.userManager.getMe().getInvitedUserIds().size();

				ScribbleGame.userManager.getMe().updateInvitedUsers(invitedUserIds);
				
				int numExtra = ScribbleGame.userManager.getMe().getInvitedUserIds().size() - orig;
				if(numExtra > 0)
					{
					ScribbleGame.appCurrency.addCoins(coinsForInvitations * numExtra, "invite-facebook", "invite", true);
					totalCoinsReceived += coinsForInvitations * numExtra;
					}
				}
			else if(result == GameRequestListener.Result.ERROR)
				{
				// An error is shown but the chain still moves on to the next list.
				ErrorDialog.showError(LanguageManager.getString("error-Error"), errorMessage);
				}

			if(index + 1 < inviteLists.size)
				{
				inviteFriends(inviteLists, index + 1);
				}
			else
				{
				invitationsFinished();
				}
			}
		}, inviteLists.get(index));
		}

	/**
	 * Runs once after the last list; the summary and analytics appear only if something was sent,
	 * while the completion listener, given null, is always called.
	 */
	private void invitationsFinished()
		{
		if(invitationsSent > 0)
			{
			if(totalCoinsReceived > 0)
				{
				showGiftReceivedDialog();
				}
			else
				{
				showInvitationsSentDialog();
				}
			ScribbleGame.analyticsManager.logEvent("invite-facebook", "sent", null, invitationsSent);
			}

		if(completionListener != null)
			{
			completionListener.completed(null);
			}
		}

	private void showGiftReceivedDialog()
		{
		// One coin uses the singular text, any other total the plural.
		String coinsString = totalCoinsReceived == 1 ? LanguageManager.formatString("text-one_coin", totalCoinsReceived) : LanguageManager.formatString("text-{0}_Coins", totalCoinsReceived);
		
		IconDialog.show(giftIcon, LanguageManager.getString("text-Youve_received_a_gift"), LanguageManager.formatString("text-Youve_received_a_gift_of_from", coinsString, ScribbleGame.getGame().getDisplayName()), IconDialog.IconLayout.LEFT, 0.85F, true, null);
		}

	private void showInvitationsSentDialog()
		{
		IconDialog.show(BaseAssets.get().infoIcon, LanguageManager.getString("title-Invitations_Sent"), LanguageManager.getString("text-Thank_you"), IconDialog.IconLayout.LEFT, 0.95F, true, null);
		}

	// Splits the ids into comma separated lists of at most 50 ids each
	public Array<String> getSelectedIdCsvList(Array<String> ids)
		{
		Array<String> csvList = new Array<String>();

		StringBuilder sb = new StringBuilder();
		int count = 0;
		for(int m = 0; m < ids.size; m++)
			{
			// The full batch is flushed when the next id arrives, so 120 ids give lists of 50, 50
			// and 20, and exactly 50 ids give one list.
			if(count == 50)
				{
				csvList.add(sb.toString());
				sb.setLength(0);
				count = 0;
				}

			if(count > 0)
				{
				sb.append(",");
				}
			sb.append(ids.get(m));
			count++;
			}

		// The last, possibly partial, list is always added, so empty input still yields one empty
		// string.
		csvList.add(sb.toString());

		return csvList;
		}
	}
