/*
 * Reads the running app's first APK signer through the package manager, hashes its certificate
 * bytes with SHA-256 and formats the digest for display.
 */
package com.solvetor.androidcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class AndroidUtils {

	/**
	 * The SHA-256 of the app's signing certificate as hex, e.g. "3A:F2:...".
	 */
	public static String getCertificateSHA256Fingerprint(Context context) throws Exception {
		Signature[] signatures = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
				.signingInfo.getApkContentsSigners();
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Each byte becomes two upper-case hex digits with a colon between pairs, so a byte of
			// -1 prints as FF.
			if (hex.length() > 0) hex.append(':');
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
