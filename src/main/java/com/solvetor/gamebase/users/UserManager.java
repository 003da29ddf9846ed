/*
 * Loads, holds and saves the local player ("me") and known friends, keyed by id in one shared map,
 * as files under data/users. Loading me retries the main file, then a backup copy written on each
 * good read, and finally creates a fresh user by reflection. As an Updatable, update saves me once
 * it has stayed updated for more than ten frames and asks SyncManager for a sync when the user
 * flags it. Writes are serialized on the calling thread and written on a background thread. A
 * Facebook id that does not match switches me to a different stored user.
 */
package com.solvetor.gamebase.users;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.reflection.ReflectedConstructor;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import java.util.Collection;
import java.util.Date;

public class UserManager<T extends User> implements Updatable {
	private static final String TAG = "UserManager";
	private static final String ME = "me";
	private static final String ME_BACKUP = "me-BAK";
	private boolean loadingFriends;
	private T me;
	/**
	 * Holds me under the key "me" and friends under their ids; guarded by synchronizing on the map
	 * itself.
	 */
	private final ObjectMap<String, T> users = new ObjectMap<String, T>();
	private final Class<? extends User> userClass;
	private final UserImageManager imageManager;
	private int frameCount;
	/**
	 * A dedicated lock object so background file writes happen one at a time.
	 */
	private final Boolean saveUserLock = true;
	private boolean canSave = true;
	private volatile boolean loadingMe;

	public UserManager(Class<? extends User> userClass) {
		this.userClass = userClass;
		imageManager = new UserImageManager(this);
	}

	public void setCanSave(boolean canSave) {
		if (this.canSave == canSave) {
			return;
		}
		Logger.log("Setting can save", "" + canSave);
		this.canSave = canSave;
	}

	public boolean isLoadingMe() {
		return loadingMe;
	}

	public void loadMeAsync() {
		// Waits in 10 ms steps for a running load to end before starting another.
		while (loadingMe) {
			GwtHelper.get().sleepWait(10);
		}
		loadingMe = true;
		GwtHelper.get().runThreaded(new Runnable() {
			@Override
			public void run() {
				loadMeSync();
			}
		}, "load-me", true, true);
	}

	public void loadMeSync() {
		loadingMe = true;
		try {
			// Must finish before me is read from the map; friends are then loaded from me's friend
			// ids.
			loadUserThread(ME);
			synchronized (users) {
				me = users.get(ME);
			}
			if (me != null) {
				loadFriends(me.getFriendIds());
				checkReferrer();
				ScribbleGame.analyticsManager.setUserId(me.getId());
			}
		} finally {
			loadingMe = false;
		}
	}

	private void checkReferrer() {
		if (ScribbleGame.socialManager != null) {
			me.setReferrer(ScribbleGame.socialManager.getReferrerId());
		} else {
			// With no social manager, a user with any game score has their referrer set to N/A.
			if (me.calculateGameScore(null) > 0) {
				me.setReferrer("N/A");
			}
		}
	}

	private void loadFriends(Collection<String> friendIds) {
		if (friendIds == null) {
			return;
		}
		for (String friendId : friendIds) {
			if (StringUtils.isNullOrEmpty(friendId)) {
				continue;
			}
			loadUserThread(friendId);
		}
	}

	public boolean isSocial() {
		// More than one loaded user means me plus at least one friend.
		return ScribbleGame.facebookManager.canConnect() && users.size > 1;
	}

	private void loadUserThread(String id) {
		synchronized (users) {
			if (users.containsKey(id)) {
				return;
			}
		}
		T user = loadUser(id);
		if (user == null) {
			// Only me gets retries: up to 10 tries of about 100 ms each on the main file, then up
			// to 10 on the backup. Either way, the result is stored under the original id.
			if (id.equals("me") && userFileExists(ME)) {
				// Retry the main file, then fall back to the backup copy
				int count = 0;
				while (user == null && count++ < 10) {
					GwtHelper.get().sleepWait(100);
					user = loadUser(id);
				}
				count = 0;
				while (userFileExists(ME_BACKUP) && user == null && count++ < 10) {
					GwtHelper.get().sleepWait(100);
					user = loadUser(ME_BACKUP);
				}
			}
			if (user == null) {
				try {
					// With no readable file, a new user of the configured class is created, so
					// callers normally get a user back.
					user = (T) ReflectedConstructor.getInstance(userClass).createInstance();
				} catch (Exception e) {
					ErrorHandler.logError(e, true);
				}
			}
		}
		if (user != null) {
			// Every stored user is stamped with this device's id and type.
			user.setDeviceID(DeviceSpecific.get().getDeviceId(), DeviceSpecific.get().getDeviceType());
			synchronized (users) {
				users.put(id, user);
			}
		}
	}

	private boolean userFileExists(String filename) {
		return GwtHelper.get().fileExists(getUserFilePath(filename));
	}

	private T loadUser(String id) {
		String filePath = getUserFilePath(id);
		byte[] encryptedBytes = GwtHelper.get().loadBytesFromFile(filePath);
		T user = null;
		if (encryptedBytes != null && encryptedBytes.length > 0) {
			try {
				user = (T) JsonManager.getObject(encryptedBytes, userClass);
				user.setParentClass(userClass);
				// Each good read of me rewrites the backup, so the backup holds the last copy that
				// parsed.
				if (id.equals(ME)) {
					saveUser(ME_BACKUP, user);
				}
			} catch (Exception e) {
				ErrorHandler.logError(e, true);
			}
		}
		return user;
	}

	private String getUserFilePath(String id) {
		return "data/users/" + id + getExtension();
	}

	private String getExtension() {
		// The file name depends on the platform, for example data/users/me.json on desktop and
		// data/users/me.dat elsewhere.
		return GdxUtils.isDesktop() ? ".json" : ".dat";
	}

	@Override
	public boolean update(float delta) {
		if (me != null) {
			if (me.isUserUpdated()) {
				// The counter runs only while me stays updated and is reset to zero on any frame
				// it is not. The save happens on the eleventh such frame, provided saving is
				// allowed.
				frameCount++;
				if (frameCount > 10 && canSave()) {
					saveUser(ME, me);
					if (me.doesNeedToSync()) {
						me.resetNeedToSync();
						SyncManager.get().sync(null);
					}
				}
			} else {
				frameCount = 0;
			}
		}
		// Returns true while me still reports unsaved updates.
		return !(me == null || !me.isUserUpdated());
	}

	private boolean canSave() {
		return canSave;
	}

	private void saveUser(final String id, T user) {
		// Called before serialising, and the JSON is built on the calling thread, so the
		// background write uses the state as it was at this call.
		user.resetUpdated();
		String json = JsonManager.getString(user, !CommonSettings.useEncryption());
		// Bytes are passed through SecurityUtils.encryptDecrypt only when
		// CommonSettings.useEncryption is on; otherwise the JSON string is stored as plain bytes.
		final byte[] encryptedBytes = CommonSettings.useEncryption() ? SecurityUtils.encryptDecrypt(json) : StringUtils.getBytes(json);
		GwtHelper.get().runThreaded(new Runnable() {
			@Override
			public void run() {
				synchronized (saveUserLock) {
					try {
						GwtHelper.get().saveBytesToFile(getUserFilePath(id), encryptedBytes);
						Logger.log(TAG, "Saved " + id + "  " + new Date().toString());
					} catch (Exception e) {
						ErrorHandler.logError(e, true);
					}
				}
			}
		}, "save-user", false, false);
	}

	public T getMe() {
		return me;
	}

	public T getUser(String playerId) {
		synchronized (users) {
			return users.get(playerId);
		}
	}

	public void loadMeFromId(String id) {
		loadUserThread(id);
		me = getUser(id);
		PurchaseManager.get().processOrders();
	}

	/**
	 * Used for if it turns out the user has a different Facebook ID to that registered against this account
	 */
	public void handleNonMatchingFacebookId(final String newFacebookId) {
		// Stores the current me under its old Facebook id, then makes the user stored under the
		// new id me, loading or creating it as needed.
		saveUser(me.getFacebookId(), me);
		loadMeFromId(newFacebookId);
		me = getUser(newFacebookId);
	}

	public TextureRegion getUserImage(String playerId, ScribbleSpriteBatch spriteBatch) {
		return imageManager.getUserImage(playerId, spriteBatch);
	}

	public TextureRegion getUserImage(final String playerId, String pictureUrl, ScribbleSpriteBatch spriteBatch) {
		return imageManager.getUserImage(playerId, pictureUrl, spriteBatch);
	}

	/**
	 * The map and friend sync time are updated at once. The file save is done in the background.
	 */
	public void addFriend(final T user) {
		// Only the file save runs off this thread; the map entry and the friend sync time below
		// are set straight away.
		GwtHelper.get().runThreaded(new Runnable() {
			@Override
			public void run() {
				saveUser(user.getId(), user);
			}
		}, "save-friend", false, true);
		synchronized (users) {
			users.put(user.getId(), user);
		}
		me.setFriendSyncTime(user.getFacebookId());
	}

	public User getUserFromFacebookId(String facebookId) {
		// Resolves through me's Facebook-to-user id mapping and returns null for players who are
		// not friends.
		String friendId = me.getFriendIdFromFacebookId(facebookId);
		if (friendId != null) {
			return getUser(friendId);
		}
		return null;
	}

	public void saveInNeeded() {
		// A count of 1000 passes the ten-frame threshold at once, and canSave is forced on just
		// for this call. The previous setting is restored afterwards, and nothing is written
		// unless me reports updates.
		frameCount = 1000;
		boolean previousSave = canSave;
		try {
			canSave = true;
			update(0);
		} finally {
			canSave = previousSave;
		}
	}

}
