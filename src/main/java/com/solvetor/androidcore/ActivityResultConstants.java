/*
 * Holds a request code for returning activity results.
 */
package com.solvetor.androidcore;

public class ActivityResultConstants {
	public static int REQUEST_INVITE = 300001;
}
