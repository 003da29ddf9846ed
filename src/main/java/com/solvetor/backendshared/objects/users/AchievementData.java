/*
 * Tracks an achievement's progress and the date it was first reached, and both change in only one
 * direction. Progress only rises, and the date keeps the earliest positive value. The date is
 * stored as the decimal string of a long, where "0" means not achieved. updateAchievement folds in
 * another copy under these rules and reports whether either part changed.
 */
package com.solvetor.backendshared.objects.users;

import com.solvetor.utils.ScribbleMath;

import java.io.Serializable;

public class AchievementData implements Serializable
{
	private int progress;
	
	/**
	 * String version of long, or 0 for undefined /  not achieved yet
	 */
	private String dateAchieved = "0";
	
	public AchievementData()
	{
		
	}
	
	public AchievementData (boolean achieved, int progress, long dateAchieved)
	{
		this.progress = progress;

		setDateAchieved(dateAchieved);
	}
	
	public int getProgress ()
	{
		return progress;
	}
	
	public long getDateAchieved ()
	{
		return Long.parseLong(dateAchieved);
	}
	
	/**
	 * When the dates differ, the lower of the two positive dates is stored. For example, with 500
	 * stored, setting 300 stores 300.
	 */
	public boolean setDateAchieved (long dateAchieved)
	{
		if (dateAchieved != getDateAchieved())
		{
			this.dateAchieved = Long.toString(getLowestDate(dateAchieved, getDateAchieved()));
			
			return true;
		}
		
		return false;
	}
	
	public boolean updateAchievement (AchievementData otherData)
	{
		boolean progressChanged = setProgress(ScribbleMath.max(otherData.getProgress(), progress));
		boolean dateChanged = setDateAchieved(getLowestDate(otherData.getDateAchieved(), getDateAchieved()));
		return dateChanged || progressChanged;
	}
	
	public boolean setProgress (int progress)
	{
		if (progress > this.progress)
		{
			this.progress = progress;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike setProgress, this adds the amount directly, without the only-rise check.
	 */
	public void incrementProgress (int howMuch)
	{
		progress += howMuch;
	}
	
	/**
	 * A non-positive date counts as unset and loses to any positive date. If both are unset, date2
	 * is returned.
	 */
	private long getLowestDate (long date1, long date2)
	{
		if (date1 > 0)
		{
			if (date2 > 0)
			{
				return ScribbleMath.min(date1, date2);
			}
			else
			{
				return date1;
			}
		}
		else
		{
			return date2;
		}
	}
}
