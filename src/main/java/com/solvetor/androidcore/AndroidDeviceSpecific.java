/*
 * Android implementation of the game's DeviceSpecific services, wrapping one Context that every
 * method reads from. Image sharing encodes a libGDX Pixmap to PNG, writes it to the app cache on a
 * background thread and hands it out through a FileProvider URI in a chooser. loadingComplete
 * first registers one notification channel per notification type, then, if the game uses
 * notifications, fetches the Firebase instance token and stores it on the current user.
 * showNotification posts into those channels. Other methods report device, version, network and
 * installer details, or send logs and text through share intents.
 */
package com.solvetor.androidcore;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.devicespecific.GameDeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.notifications.Notifications;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidDeviceSpecific extends DeviceSpecific {
	private final Context context;

	public AndroidDeviceSpecific(Context context) {
		this.context = context;
	}

	/**
	 * Reads the shared deviceSpecific field inherited from DeviceSpecific and casts it, so this
	 * throws ClassCastException if that field holds another implementation.
	 */
	public static AndroidDeviceSpecific get() {
		return (AndroidDeviceSpecific) deviceSpecific;
	}

	/**
	 * Converts by round-tripping through PNG bytes: PixmapIO writes the image, then BitmapFactory
	 * decodes the same bytes. Write failures surface as RuntimeException.
	 */
	public static Bitmap pixmapToBitmap(Pixmap pixmap) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		PixmapIO.PNG png = new PixmapIO.PNG();
		try {
			png.write(outStream, pixmap);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		byte[] byteArray = outStream.toByteArray();
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	@Override
	public void shareImage (Pixmap pixmap, String title, String description) {
		// The encode, file write and intent setup run on a separate named thread via GwtHelper,
		// not on the calling thread.
		GwtHelper.get().runThreaded(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = pixmapToBitmap(pixmap);

				// Every share overwrites the same cache/images/image.png, so only the latest
				// shared image exists on disk.
				File cacheDir = new File(context.getCacheDir(), "images");
				cacheDir.mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(cacheDir + "/image.png");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// PNG is a lossless format, the compression factor (100) is ignored
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				// This path must match the file written above, because FileProvider resolves the
				// URI against it.
				File imagePath = new File(context.getCacheDir(), "images");
				File newFile = new File(imagePath, "image.png");
				Uri contentUri = FileProvider.getUriForFile(context, "com.solvetor.exquisitecorpse.fileprovider", newFile);

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI;
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that may not be an
				// Activity.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				// Subject and text extras are added only when non-empty; the chooser title still
				// receives title as given.
				if (!StringUtils.isNullOrEmpty(title)) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				}
				if (!StringUtils.isNullOrEmpty(description)) {
					shareIntent.putExtra(Intent.EXTRA_TEXT, description);
				}
				context.startActivity(Intent.createChooser(shareIntent, title));
			}}, "share-image", false, false);
	}

	private void createNotificationChannels() {
		// Channels are skipped until LanguageManager is initialised. The only caller here is
		// loadingComplete, which does not retry.
		if (!LanguageManager.isInitialised()) return;
		Notifications.NotificationType[] notifications = Notifications.getNotificationTypes();
		for (Notifications.NotificationType notification : notifications)
			createNotificationChannel(notification);
	}

	public void createNotificationChannel (Notifications.NotificationType notification) {
		// Notification channels exist only from API 26, so on older versions this does nothing and
		// notifications post without a channel.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			CharSequence name = notification.getName();
			String description = notification.getDescription();
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// The channel id comes from the notification type and must match the channel string
			// passed to showNotification.
			NotificationChannel channel = new NotificationChannel(notification.getId(), name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	@Override
	public String getDeviceId() {
		// ANDROID_ID, which is also the key under which loadingComplete stores the push token.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getDeviceDetail () {
		boolean isRooted = false;
		try {
			// Any exception from the root check is swallowed and the device is treated as not
			// rooted.
			isRooted = CommonUtils.isRooted(context);
		} catch (Exception e) {}
		// For example, release "11" on a rooted device gives "android-11r", and an unrooted one
		// gives "android-11".
		return "android-" + Build.VERSION.RELEASE + (isRooted ? "r" : "");
	}

	@Override
	public String getVersionId() {
		try {
			// Looks up this app's own package, so the result is the installed versionName; on
			// lookup failure the fixed text "version error" is returned instead.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "version error";
		}
	}

	@Override
	public String getDeviceType() {
		return "android";
	}

	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) return false;
		// From API 23 only the active network is checked. It counts as available only if it has a
		// Wi-Fi, cellular or Ethernet transport; a missing network or missing capabilities yields
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = connectivityManager.getActiveNetwork();
			if (network == null) return false;
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

			if (capabilities == null) return false;
			return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
					|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
					|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
		}
		//noinspection deprecation
		return depreciatedNetworkCheck(connectivityManager);
	}

	@SuppressWarnings("deprecation")
	private boolean depreciatedNetworkCheck (ConnectivityManager connectivityManager) {
		// Below API 23 the result is true if any listed network reports connected. The loop does
		// not stop early, and an empty array yields false.
		NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
		boolean activeNetwork = false;
		for (NetworkInfo networkInfo : networkInfos)
			if (networkInfo.isConnected()) activeNetwork = true;
		return activeNetwork;
	}

	/**
	 * Posting again with the same id replaces the earlier notification, and auto-cancel removes it
	 * when tapped.
	 */
	public void showNotification(int id, int icon, String channel, String title, String message, Class<?> notificationHandler) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true);

		// A null handler falls back to the game's default handler activity.
		if (notificationHandler == null)
			notificationHandler = GameDeviceSpecific.get().getDefaultNotificationHandler();

		Intent launchIntent = new Intent(context, notificationHandler);
		// CLEAR_TOP with SINGLE_TOP brings an existing handler activity forward instead of
		// stacking a new one. ACTION_MAIN with CATEGORY_LAUNCHER makes the intent look like a
		// launcher start.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code 0 is used for every notification, so all notifications targeting the same
		// handler share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
		builder.setContentIntent(pendingIntent);

		// Starts the notification.
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(id, builder.build());
	}

	@Override
	public void loadingComplete() {
		// Channels are created before token registration, and both wait for this loading callback.
		createNotificationChannels();
		if (ScribbleGame.getGame().usesNotifications()) {
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(Task<InstanceIdResult> task) {
							// A failed token fetch is only logged, and nothing is stored on the
							// user.
							if (!task.isSuccessful()) {
								Log.w("TAG", "getInstanceId failed", task.getException());
								return;
							}

							if (task.getResult() != null) {
								String token = task.getResult().getToken();
								// The token is saved against this device's ANDROID_ID, so each
								// device of a user keeps its own token.
								ScribbleGame.userManager.getMe().setFCMToken(DeviceSpecific.get().getDeviceId(), token);
							}
						}
					});
		}
	}

	/**
	 * Concatenates every file in the local logs directory as name, blank line, contents, blank
	 * line. For example, one file a.log containing "x" gives "a.log\r\n\r\nx\r\n\r\n". A missing
	 * or empty directory gives "".
	 */
	private String getEmailBody() {
		FileHandle log = Gdx.files.local("./logs");
		StringBuilder res = new StringBuilder();
		if (log.exists() && log.isDirectory()) {
			for (FileHandle logFile : log.list()) {
				res.append(logFile.name())
						.append("\r\n\r\n")
						.append(logFile.readString())
						.append("\r\n\r\n");
			}
		}
		if (res.length() > 0)
			return res.toString();
		return "";
	}

	@Override
	public void sendLogEmail() {
		// Builds a plain-text send intent with a fixed recipient and subject, with the collected
		// logs as the body. The user picks the mail app from the chooser.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@studio.example"});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Word Nut Log Files");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getEmailBody());
		context.startActivity(Intent.createChooser(sendIntent, "Send email..."));
	}

	@Override
	public void shareText (String title, String description) {
		// The title is used both as the share subject and as the chooser heading.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, title));
	}

	@Override
	public String getStore () {
		return "google-play";
	}

	@Override
	public void quitApp() {
		// finishAffinity closes this activity and those beneath it in the task. System.exit then
		// ends the process even when the context is not an Activity.
		if (context instanceof Activity)
			((Activity) context).finishAffinity();
		System.exit(0);
	}

	public String getAppMarketplace() {
		try {
			// Returns the installer's package name, or "" if none is recorded or the lookup
			// throws. isAmazon matches a substring of this value.
			String marketplace = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			if (marketplace == null) return "";
			return marketplace;
		} catch (Exception e) {
			return "";
		}
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	@Override
	public void rotateDevice () {
		// Always throws, since Android offers no software rotation here.
		throw new RuntimeException("Can't force software rotation in Android");
	}
}
