/*
 * Supplies avatar textures for players keyed by Facebook id, returning the anonymous placeholder
 * until a real image is ready. getUserImage looks in order in the shared texture cache, then the
 * in-memory pixmap map, then starts a one-off local file load and, if fewer than two downloads are
 * running, a one-off download. File loads and downloads finish on the render thread by adding the
 * pixmap to the cache and the map. A later call then finds the image there. Downloaded images are
 * written to disk only for the player's own id or known friends.
 */
package com.solvetor.gamebase.users;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureCache;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.StringUtils;

import java.util.HashMap;
import java.util.HashSet;

public class UserImageManager {
	public static final String USER_IMAGE_FOLDER = "/data/users/";
	/**
	 * Caps concurrent downloads; further requests get the placeholder and retry on a later call
	 * once a slot frees up.
	 */
	private static final int MAX_IMAGES_DOWNLOADING = 2;
	/**
	 * Shared with background loads, so every access is guarded by synchronizing on this map.
	 */
	private final HashMap<String, Pixmap> userPixmaps = new HashMap<String, Pixmap>();
	/**
	 * Nothing here removes entries from either request set, so each key is loaded from file, and
	 * each id downloaded, at most once for the lifetime of this manager.
	 */
	private final HashSet<String> fileLoadRequests = new HashSet<String>();
	private final HashSet<String> downloadRequests = new HashSet<String>();
	private volatile int imagesCurrentlyDownloadingCount;
	private UserManager userManager;

	public UserImageManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public static String getFacebookImageUrl(String facebookId) {
		return "https://graph.facebook.com/" + facebookId + "/picture?width=150&height=150";
	}

	public TextureRegion getUserImage(String playerId, ScribbleSpriteBatch spriteBatch) {
		return getUserImage(playerId, null, spriteBatch);
	}

	public TextureRegion getUserImage(final String facebookId, String url, ScribbleSpriteBatch spriteBatch) {
		if (StringUtils.isNullOrEmpty(facebookId)) {
			return BaseAssets.get().anonUser;
		}
		// For example, id 42 gives the cache key <user>42</user>; the pixmap map and the file name
		// use the bare id.
		final String key = "<user>" + facebookId + "</user>";
		DynamicTextureRegion textureRegion = getImageCache().getRegion(key);
		if (textureRegion != null) {
			return textureRegion;
		}
		synchronized (userPixmaps) {
			if (userPixmaps.containsKey(facebookId)) {
				// Covers a texture that has been dropped from the cache while its pixmap is still
				// held, so it is rebuilt without new I/O.
				TextureRegion pixmapRegion = getImageCache().addPixmap(spriteBatch, key, userPixmaps.get(facebookId));
				if (pixmapRegion == null) {
					return BaseAssets.get().anonUser;
				}
				return pixmapRegion;
			}
		}
		if (Gdx.files.isLocalStorageAvailable() && !fileLoadRequests.contains(key)) {
			fileLoadRequests.add(key);
			loadImageFromFile(key, facebookId);
		}
		boolean isFriend;
		// The file load above may still be running, so a download can also start for an image that
		// is already on disk.
		if (imagesCurrentlyDownloadingCount >= MAX_IMAGES_DOWNLOADING) {
			return BaseAssets.get().anonUser;
		} else {
			if (!downloadRequests.contains(facebookId)) {
				downloadRequests.add(facebookId);
				// Friends are taken from the keys of the current user's friend sync times; only
				// these and the player's own id are saved to disk.
				isFriend = userManager.getMe().getFriendSyncTimes().containsKey(facebookId)
						|| StringUtils.stringsEqual(facebookId, userManager.getMe().getFacebookId());
				downloadImage(key, facebookId, url, isFriend);
			}
		}
		return BaseAssets.get().anonUser;
	}

	private void loadImageFromFile(final String key, final String facebookId) {
		GwtHelper.get().runThreaded(new Runnable() {
			@Override
			public void run() {
				try {
					loadImageFromFileThread(key, facebookId);
				} catch (Exception e) {
					ErrorHandler.logError(e, false);
				}
			}
		}, "loadImageFromFile", true, false);
	}

	private void loadImageFromFileThread(final String key, final String facebookId) {
		FileHandle fileHandle = GwtHelper.get().localFile(USER_IMAGE_FOLDER + facebookId + ".png");
		if (fileHandle.exists()) {
			// Decoded on the background thread; only adding it to the texture cache is posted to
			// the render thread.
			final Pixmap pixmap = new Pixmap(fileHandle);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						getImageCache().addPixmap(null, key, pixmap);
						synchronized (userPixmaps) {
							userPixmaps.put(facebookId, pixmap);
						}
					} catch (Exception e) {
						ErrorHandler.logError(e, false);
					}
				}
			});
		}
	}

	private DynamicTextureCache getImageCache() {
		return GlCache.getTextureCache("general");
	}

	private void saveImageToFile(String facebookId, Pixmap pixmap) {
		FileHandle fileHandle = GwtHelper.get().localFile(USER_IMAGE_FOLDER + facebookId + ".png");
		GwtHelper.get().writePNG(fileHandle, pixmap);
	}

	/**
	 * A null URL falls back to the Facebook picture URL for the id.
	 */
	private void downloadImage(final String key, final String facebookId, String imageUrl, final boolean saveImage) {
		if (imageUrl == null) {
			imageUrl = getFacebookImageUrl(facebookId);
		}
		imagesCurrentlyDownloadingCount++;
		GwtHelper.get().downloadPixmap(imageUrl, new GwtHelper.DownloadPixmapResponse() {
			@Override
			public void downloadComplete(final Pixmap pixmap) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Decremented on the render thread on success but directly in
						// downloadFailed.
						imagesCurrentlyDownloadingCount--;
						// A pixmap the cache refuses is neither saved nor kept in the map.
						if (getImageCache().addPixmap(null, key, pixmap) != null) {
							if (saveImage && Gdx.files.isLocalStorageAvailable()) {
								saveImageToFile(facebookId, pixmap);
							}
							synchronized (userPixmaps) {
								userPixmaps.put(facebookId, pixmap);
							}
						}
						// Asks for a new frame so the placeholder is replaced without waiting for
						// other input.
						GdxUtils.requestRendering();
					}
				});

			}

			@Override
			public void downloadFailed(Throwable t) {
				imagesCurrentlyDownloadingCount--;
				if (t != null) {
					ErrorHandler.logError(t, false);
				}
			}
		});
	}


}
