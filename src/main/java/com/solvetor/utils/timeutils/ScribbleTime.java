/*
 * Constants giving common time units in milliseconds, each built by multiplying the previous unit.
 */
package com.solvetor.utils.timeutils;

public class ScribbleTime
{
	public static final long msInSecond = 1000;
	public static final long msInMinute = 60 * msInSecond;
	public static final long msInHour = 60 * msInMinute;
	public static final long msInDay = 24 * msInHour;
	/**
	 * A week works out to 604,800,000 milliseconds.
	 */
	public static final long msInWeek = 7 * msInDay;
}
