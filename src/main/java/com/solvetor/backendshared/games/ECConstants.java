/*
 * Shared constants: three string field names, a default image count of 2, and a default extend
 * direction of Bottom.
 */
package com.solvetor.backendshared.games;

import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;

public class ECConstants
{
	public static final String DATA = "data";
	
	public static final String RESTORE_LINK_KEY = "rid";
	
	public static final String PARENT_IMAGE_ID = "parent";
	
	public static final int IMAGE_COUNT_DEFAULT = 2;
	
	public static final DrawingSettings.ExtendDirection EXTEND_DIRECTION_DEFAULT = DrawingSettings.ExtendDirection.Bottom;
}
