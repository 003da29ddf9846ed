/*
 * Abstract libGDX Android activity that sets up the game's global helpers and Android-wide
 * behaviour for subclasses. Global objects are created in the constructor, before any lifecycle
 * callback. onCreate sets Crashlytics collection per device, applies fullscreen UI flags and
 * checks the Play install referrer until one check succeeds. The referrer URL goes to the
 * overridable processReferralUrl. onResume reapplies the UI flags and forwards to PurchaseManager
 * if it exists.
 */
package com.solvetor.androidcore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvetor.androidcore.firebase.FirebaseManager;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.string.StringUtils;
import com.solvetor.utils.url.UrlUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ScribbleAndroidApplication extends AndroidApplication {
	/**
	 * Preference key marking that the install referrer has been read, so the check is not
	 * repeated.
	 */
	public static final String REFERRAL_PROCESSED = "referral-processed";
	private static final String TAG = "ScribbleAndroidApplication";
	/**
	 * ANDROID_ID values for which Crashlytics collection is turned off.
	 */
	private final HashSet<String> debugDevices = new HashSet<>(Arrays.asList("6a3d5c2bae3fd32c"));
	protected FirebaseManager firebaseManager;
	protected RelativeLayout layout;

	/**
	 * Runs before attachBaseContext and onCreate. AndroidDeviceSpecific only stores this activity
	 * as its Context here and uses it later.
	 */
	public ScribbleAndroidApplication() {
		setUpGlobals();
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	private void setUpGlobals() {
		new GwtUnsafeHelper();
		new AndroidDeviceSpecific(this);
		// The safe flush mode is turned on only from API 21.
		ScribbleSpriteBatch.useSafeFlush = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCrashlyticsState();

		// From API 19 the sticky immersive flag is added, so hidden bars return automatically
		// after a swipe.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setKitKatVisibility();
		} else {
			setStandardVisibility();
		}

		// Referrer failures are logged instead of thrown, so they cannot stop startup.
		try {
			checkInstallReferralLink();
		} catch (Exception e) {
			ErrorHandler.logError(e, true);
		}
	}

	// ---------- Referral Links

	public static String getUriStringFromIntent(Intent intent) {
		// Returns null when the intent or its data URI is missing.
		if (intent == null) return null;
		Uri targetUri = intent.getData();
		if (targetUri == null) return null;
		return targetUri.toString();
	}

	private boolean isDebugDevice(String deviceId) {
		return debugDevices.contains(deviceId);
	}

	/**
	 * Always returns false.
	 */
	public static boolean isDebug () {
		return false;
	}

	private void setCrashlyticsState() {
		// On a listed device the id is logged and collection is disabled; on any other device
		// collection is explicitly enabled on every launch.
		final String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (this.isDebugDevice(deviceId)) {
			Log.v("DeviceId", deviceId);
			Log.v("Crashlytics", "Crashlytics Collection Disabled");
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
		} else {
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
			Log.v("Crashlytics", "Crashlytics Collection Enabled");
		}
	}

	private void setStandardVisibility() {
		getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	private void setKitKatVisibility() {
		getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must follow super.attachBaseContext, because it needs the attached base
		// context.
		MultiDex.install(this);
	}

	/**
	 * Returns the first value listed for the parameter in the intent's data URI query. If the list
	 * holds [a, b], "a" is returned; a missing URI, parameter or empty list gives null.
	 */
	public static String getParameterFromIntent(Intent intent, String parameter) {
		String intentUri = getUriStringFromIntent(intent);
		if (StringUtils.isNullOrEmpty(intentUri)) return null;
		Map<String, List<String>> parameters = UrlUtils.splitQuery(intentUri);
		List<String> values = parameters.get(parameter);
		if (values == null) return null;
		if (values.size() <= 0) return null;
		return values.get(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume so the fullscreen layout comes back when the activity returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setKitKatVisibility();
		} else {
			setStandardVisibility();
		}
		// Only forwards when PurchaseManager already exists.
		if (PurchaseManager.isCreated())
			PurchaseManager.get().onResume();
	}

	public FirebaseManager getFirebaseManager() {
		return firebaseManager;
	}

	private void checkInstallReferralLink() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stops once a previous launch has recorded success.
		if (prefs.getBoolean(REFERRAL_PROCESSED, false)) return;
		final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established
						try {
							// The processed flag is set only on this OK path, even when the
							// referrer URL is null. Unsupported, unavailable or failing cases
							// leave it unset, so the next onCreate tries again.
							ReferrerDetails response = referrerClient.getInstallReferrer();
							if (response != null) {
								String referrerUrl = response.getInstallReferrer();
								if (referrerUrl != null)
									processReferralUrl(referrerUrl);
							}
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean(REFERRAL_PROCESSED, true);
							editor.apply();
						} catch (Exception e) {
							ErrorHandler.logError(e, false);
						}
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established
						break;
				}
				// The connection is closed after every response code, whether handled or not.
				referrerClient.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}

	/**
	 * Hook for subclasses; it receives the raw referrer string, and the default does nothing.
	 */
	protected void processReferralUrl(String url) {

	}

	/**
	 * True when the installer package name reported by AndroidDeviceSpecific contains "amazon".
	 */
	public static boolean isAmazon() {
		return AndroidDeviceSpecific.get().getAppMarketplace().contains("amazon");
	}
}
