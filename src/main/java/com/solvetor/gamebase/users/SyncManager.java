/*
 * Keeps the local player in step with the game backend, once per call to sync. sync checks
 * gameSupportsSync, then on a background thread refreshes the player's Facebook profile and
 * friends when a day has passed and an access token exists, and always ends in doSync. doSync
 * posts the player to the syncuser webservice, and a 200 reply is handed to handleSyncResponse.
 * That method merges the returned user, friends and gifts on the render thread. It then tells the
 * caller's listener and every listener registered through addCompletionListener.
 */
package com.solvetor.gamebase.users;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.requests.SyncUserRequest;
import com.solvetor.backendshared.responses.SyncUserResponse;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.httpcomms.WebserviceRequest;
import com.solvetor.gamebase.httpcomms.WebserviceResponse;
import com.solvetor.gamebase.iap.GiftProcessor;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.social.facebook.FacebookManager;
import com.solvetor.gamebase.social.facebook.api.FacebookApi;
import com.solvetor.gamebase.social.facebook.api.FriendResponse;
import com.solvetor.gamebase.social.facebook.api.UserResponse;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

public class SyncManager {
	/**
	 * Set by initialise; get throws until initialise has run, so initialise must come first.
	 */
	private static SyncManager instance;
	private static final String TAG = "Facebook Sync";

	private final FacebookManager facebookManager;
	/**
	 * Only told about successful syncs, with the parsed response; failures reach only the per-call
	 * listener passed to sync.
	 */
	private final Array<ASyncCompletionListener<SyncUserResponse>> syncCompletionListeners = new Array<ASyncCompletionListener<SyncUserResponse>>();
	private final UserManager userManager;
	/**
	 * Starts at zero, so the first sync after start-up always refreshes the Facebook data when a
	 * token is present.
	 */
	private long lastUserDataSyncTime;
	public static final String OK = "OK";
	private boolean syncInProgress;

	private SyncManager(FacebookManager facebookManager, UserManager userManager) {
		this.facebookManager = facebookManager;
		this.userManager = userManager;
	}

	public static void initialise(FacebookManager facebookManager, UserManager userManager) {
		instance = new SyncManager(facebookManager, userManager);
	}

	public static SyncManager get() {
		if (instance == null) {
			throw new RuntimeException("The SyncManager has not been initialised");
		}
		return instance;
	}

	/**
	 * UNKNOWN and EXQUISITE_CORPSE leave the choice to the current user's shouldSyncUser and
	 * answer false while no user manager or user exists. TEST_GAME and WORD_NUT never sync, and
	 * every other game id always does.
	 */
	public static boolean gameSupportsSync() {
		switch (ScribbleGame.getGameId()) {
			case UNKNOWN:
			case EXQUISITE_CORPSE:
				if (ScribbleGame.userManager != null) {
					User user = ScribbleGame.userManager.getMe();
					if (user != null) {
						return user.shouldSyncUser();
					}
				}
				return false;
			case TEST_GAME:
			case WORD_NUT:
				return false;
			default:
				return true;
		}
	}

	public boolean isSyncInProgress() {
		return syncInProgress;
	}

	/**
	 * The listener gets null when sync is skipped or the request is cancelled, a Throwable on
	 * failure and OK on success.
	 */
	public void sync(final ASyncCompletionListener<Object> completionListener) {
		if (!gameSupportsSync()) {
			if (completionListener != null) {
				completionListener.completed(null);
			}
			return;
		}
		// Set before the thread starts so isSyncInProgress reads true at once; it is cleared when
		// the background runnable returns.
		syncInProgress = true;
		GwtHelper.get().runThreaded(new Runnable() {
			@Override
			public void run() {
				try {
					// The window is 1000 × 60 × 60 × 24 = 86,400,000 ms. With a last refresh at t
					// = 0, a call at t = 90,000,000 refreshes, while one at t = 50,000,000 goes
					// straight to doSync.
					if (lastUserDataSyncTime + (1000 * 60 * 60 * 24) <= TimeUtils.millis()//Refresh the Facebook user data at most once a day
							&& facebookManager != null && !StringUtils.isNullOrEmpty(facebookManager.getAccessToken())) {
						syncMyUserData(completionListener);
					} else {
						doSync(completionListener);
					}
				} finally {
					syncInProgress = false;
				}
			}
		}, "sync", true, false);
	}

	private void doSync(final ASyncCompletionListener<Object> completionListener) {
		SyncUserRequest request = new SyncUserRequest(ScribbleGame.getGameId(), userManager.getMe());
		try {
			WebserviceRequest webserviceRequest = new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/syncuser", request);
			// The game id travels both inside the request body and as a header.
			webserviceRequest.addHeader("game-id", ScribbleGame.getGameId().toString());
			webserviceRequest.doRequest(new WebserviceResponse() {
				@Override
				public void handleHttpResponse(WebserviceResponse.Data data) {
					try {
						if (data.getHttpStatusCode() == 200) {
							Logger.log(TAG, "Sync Successful");
							SyncUserResponse response = JsonManager.getObject(data.responseString, SyncUserResponse.class);
							handleSyncResponse(response, completionListener);
						} else {
							// Routed through failed so non-200 replies report to the listener in
							// the same way as transport errors.
							failed(new RuntimeException("Sync failed with status code " + data.getHttpStatusCode()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						failed(e);
					}
				}

				@Override
				public void failed(Throwable t) {
					Logger.log(TAG, "Sync failed");
					if (t != null) {
						t.printStackTrace();
						Logger.error(TAG, "Sync failed", t, false);
					}
					if (completionListener != null) {
						completionListener.completed(t);
					}
				}

				@Override
				public void cancelled() {
					if (completionListener != null) {
						completionListener.completed(null);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (completionListener != null) {
				completionListener.completed(e);
			}
		}
	}

	public void addCompletionListener(ASyncCompletionListener<SyncUserResponse> completionListener) {
		syncCompletionListeners.add(completionListener);
	}

	public void removeCompletionListener(ASyncCompletionListener<SyncUserResponse> completionListener) {
		syncCompletionListeners.removeValue(completionListener, true);
	}

	private void syncMyUserData(final ASyncCompletionListener<Object> completionListener) {
		try {
			// Whatever the Facebook call returns, doSync still runs, so a profile error only skips
			// the profile refresh.
			FacebookApi.getMyUser(facebookManager.getAccessToken(), new FacebookApi.UserResponseListener() {
				@Override
				public void processResponse(UserResponse userResponse, Throwable error) {
					if (userResponse != null && userResponse.id != null) {
						// Checked before setFacebookId overwrites the stored id; an empty stored
						// id is simply filled in without switching users.
						if (!StringUtils.isNullOrEmpty(userManager.getMe().getFacebookId())
								&& !StringUtils.stringsEqual(userResponse.id, userManager.getMe().getFacebookId())) {
							Logger.log(TAG, "Handling non-matching Facebook IDs");
							userManager.handleNonMatchingFacebookId(userResponse.id);
						}
						userManager.getMe().setFirstName(userResponse.first_name);
						userManager.getMe().setSurname(userResponse.last_name);
						userManager.getMe().setScreenName(userResponse.name);
						userManager.getMe().setEmail(userResponse.email);
						userManager.getMe().setFacebookId(userResponse.id);
						userManager.getMe().setGender(userResponse.gender);
						userManager.getMe().setReferrer(userResponse.referrer);
						userManager.getMe().setFacebookBusinessToken(userResponse.token_for_business);
						addFriends(userResponse.friends);
						// Only stamped when a profile came back, so a failed profile fetch is
						// retried on the next sync.
						lastUserDataSyncTime = TimeUtils.millis();
					}
					doSync(completionListener);
				}
			});
		} catch (Exception e) {
			if (completionListener != null) {
				completionListener.completed(e);
			}
			ErrorHandler.logError(e, false);
		}
	}

	private void addFriends(FriendResponse friendResponse) {
		if (friendResponse == null) {
			return;
		}
		if (friendResponse.data == null) {
			return;
		}
		for (FriendResponse.FriendData friendData : friendResponse.data) {
			userManager.getMe().addFriend(friendData.id);
		}
	}

	public void handleSyncResponse(final SyncUserResponse syncUserResponse, final ASyncCompletionListener<Object> completionListener) {
		// All merging and listener calls run on the render thread through postRunnable, never on
		// the network thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					uiThreadHandleSyncResponse(syncUserResponse);
					if (completionListener != null) {
						try {
							// Each listener call has its own try, so an exception in one listener
							// does not keep the rest from being told.
							completionListener.completed(OK);
						} catch (Exception e) {
							ErrorHandler.logError(e, true);
						}
					}
					for (ASyncCompletionListener<SyncUserResponse> listener : syncCompletionListeners) {
						try {
							listener.completed(syncUserResponse);
						} catch (Exception e) {
							ErrorHandler.logError(e, true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (completionListener != null) {
						completionListener.completed(e);
					}
				}
			}
		});
	}

	private void uiThreadHandleSyncResponse(SyncUserResponse syncUserResponse) {
		if (syncUserResponse == null) {
			return;
		}
		// A server-side error is only logged, and the caller still receives OK afterwards.
		if (syncUserResponse.getErrorMessage() != null) {
			Logger.error(TAG, syncUserResponse.getStackTrace(), false);
			return;
		}
		if (syncUserResponse.getUser() == null) {
			return;
		}
		// A mismatch is only acted on when both ids are non-empty; if either side has no Facebook
		// id, the merge goes ahead as is.
		if (!StringUtils.isNullOrEmpty(syncUserResponse.getUser().getFacebookId())
				&& !StringUtils.isNullOrEmpty(userManager.getMe().getFacebookId())) {
			if (!StringUtils.stringsEqual(syncUserResponse.getUser().getFacebookId(), userManager.getMe().getFacebookId())) {
				Logger.log(TAG, "Handling non-matching Facebook IDs");
				userManager.handleNonMatchingFacebookId(syncUserResponse.getUser().getFacebookId());
			}
		}
		// The flag wraps the merge and the friend and gift handling, and finally clears it even if
		// any of these throw.
		userManager.getMe().setIsSyncUpdate(true);
		try {
			userManager.getMe().merge(syncUserResponse.getUser());
			handleSyncedFriends(syncUserResponse.getFriends());
			handleSyncedGifts();
		} finally {
			userManager.getMe().setIsSyncUpdate(false);
		}
		Logger.log(TAG, "Sync successful");
	}

	private void handleSyncedGifts() {
		// Gifts come from the already merged user, so this must run after merge.
		if (userManager.getMe().getUserGifts() == null) {
			return;
		}
		GiftProcessor giftProcessor = GiftProcessor.get();
		if (giftProcessor != null) {
			giftProcessor.handleGifts(userManager.getMe());
		}
	}

	private void handleSyncedFriends(Array<User> friends) {
		if (friends == null) {
			return;
		}
		for (int i = 0; i < friends.size; i++) {
			userManager.addFriend(friends.get(i));
		}
	}

}
