/*
 * String constants naming notification fields, plus the drawing-finished type value.
 */
package com.solvetor.backendshared.games;

public class ECNotification
{
	public static final String TYPE = "type";
	public static final String DRAWING_FINISHED = "drawing-finished";
	
	public static final String ID = "id";
}
