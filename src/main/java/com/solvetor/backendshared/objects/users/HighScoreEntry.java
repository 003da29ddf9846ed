/*
 * One high-score row, given a short unique id and a creation time in epoch milliseconds when it is
 * constructed. Its ordering puts higher scores first and, for equal scores, earlier entries first.
 * HighScoreTable sorts entries by this ordering and uses the id to spot duplicates.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.utils.string.StringUtils;
import com.solvetor.utils.timeutils.ScribbleTime;

public class HighScoreEntry implements Comparable<HighScoreEntry>
{
	private String highScoreId;
	public String name;
	public String facebookID;
	public String languageCode;
	private String date;
	public int score;

	public String data;
	
	public HighScoreEntry()
	{
		this.highScoreId = StringUtils.getUniqueIdShort ();
		date = Long.toString(TimeUtils.millis());
	}
	
	public HighScoreEntry(String name, String languageCode, String facebookID, int score)
	{
		this(name, languageCode, facebookID, score, null);
	}
	
	public HighScoreEntry(String name, String languageCode, String facebookID, int score, String data)
	{
		this();
		
		// The language code is lowercased and a null name becomes "", so stored entries are
		// normalised.
		if (languageCode != null)
		{
			languageCode = languageCode.toLowerCase();
		}
		
		if (name == null)
		{
			name = "";
		}
		this.name = name;
		this.facebookID = facebookID;
		this.languageCode = languageCode;		
		this.score = score;
		this.data = data;
	}	
	
	public String getHighScoreId ()
	{
		return highScoreId;
	}
	
	@Override
	public int compareTo(HighScoreEntry otherEntry)
	{
		if (otherEntry.score == this.score)
		{
			// The time gap is divided into whole seconds before the cast, so ties less than a
			// second apart compare as equal. For example, a 1500 ms gap gives 1.
			return (int)((Long.parseLong(this.date) - Long.parseLong(otherEntry.date))/ScribbleTime.msInSecond);
		}
		else
		{
			return otherEntry.score - this.score;
		}
	}
}
