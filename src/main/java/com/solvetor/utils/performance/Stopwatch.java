package com.solvetor.utils.performance;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * <p>
 * Stopwatch class that stores start and end times and also a sum of split times.
 * </p>
 */

public class Stopwatch
{
	private long endTime;
	private long startTime;
	/**
	 * Sum in nanoseconds of every completed start/end interval; only end() adds to it.
	 */
	private long totalTime = 0;
		
	/**
	 * <p>
	 * Default constructor that does nothing, and does not start the Stopwatch.
	 * </p>
	 */
	public Stopwatch()
	{		
	}
	
	/**
	 * <p>
	 * Constructor that sets the start of the Stopwatch if the given flag is true.
	 * </p>
	 * 
	 * @param pStartTimer	Flag showing if the Stopwatch should be started.
	 */
	public Stopwatch(boolean pStartTimer)
	{
		if (pStartTimer)
		{
			start();
		}
	}
	
	/**
	 * <p>
	 * Starts the Stopwatch. Can be called after a stop.
	 * </p>
	 */
	public void start()
	{
		// Overwrites only the start, so totalTime is kept and a later end() adds just the new
		// interval.
		this.startTime = TimeUtils.nanoTime();
	}
	
	/**
	 * <p>
	 * Stops the Stopwatch.
	 * </p>
	 * 
	 * @return time in milliseconds since the Stopwatch was started.
	 */
	public double end()
	{
		this.endTime = TimeUtils.nanoTime();
		// Accumulates in whole nanoseconds before any conversion to milliseconds.
		this.totalTime += this.endTime - this.startTime;
		return getTimeInMillis();
	}
	
	/**
	 * <p>
	 * Returns the time in milliseconds since the Stopwatch was started. The Stopwatch will not be stopped. 
	 * </p>
	 * 
	 * @return time in milliseconds since the Stopwatch was started.
	 */
	public double getSplit()
	{
		// Reads the clock without storing it, so repeated calls leave the state unchanged. For
		// example, 2,500,000 ns gives 2.5 ms.
		return (TimeUtils.nanoTime() - this.startTime) / 1000000.0;
	}
	
	/**
	 * <p>
	 * Returns the time in milliseconds between the last start and end of the Stopwatch.
	 * </p>
	 * 
	 * @return time in milliseconds between the last start and end.
	 */
	private double getTimeInMillis()
	{
		return (this.endTime - this.startTime) / 1000000.0;
	}
	
	/**
	 * <p>
	 * Returns the time in milliseconds of all previous starts and stops.
	 * </p>
	 * 
	 * @return summed time in milliseconds of all completed start/end intervals.
	 */
	private double getTotalTimeInMillis()
	{
		return this.totalTime / 1000000.0;
	}
	
}
