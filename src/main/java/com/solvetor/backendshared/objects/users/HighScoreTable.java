/*
 * A bounded list of high scores, kept sorted by HighScoreEntry order and cut to maxScoresToKeep
 * (20 by default). addHighScore inserts a single entry, and merge takes in another table's entries
 * whose ids are new. Both methods then re-sort and truncate, and both return whether anything was
 * added.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.flowcontrol.Mergeable;

import java.io.Serializable;
import java.util.HashSet;

public class HighScoreTable implements Serializable, Mergeable<HighScoreTable>
{
	public int maxScoresToKeep;
	private Array<HighScoreEntry> highScores;
	
	public HighScoreTable()
	{
		maxScoresToKeep = 20;
		highScores = new Array<HighScoreEntry>();
	}
	
	public boolean addHighScore (HighScoreEntry highScoreEntry)
	{
		// When the list is full, the entry at maxScoresToKeep - 1 is the lowest one kept, so a
		// score not above it could never survive truncation and is rejected early.
		if (highScores.size >= maxScoresToKeep && highScoreEntry.score <= highScores.get(maxScoresToKeep - 1).score)
		{
			return false;
		}
		else
		{
			// An entry whose id is already listed is rejected, so the same entry never appears
			// twice.
			for (int c=0; c < highScores.size; c++)
			{
				if (highScoreEntry.getHighScoreId().equals(highScores.get(c).getHighScoreId()))
				{
					return false;
				}
			}
			
			highScores.add(highScoreEntry);
			sortAndTruncate ();
			
			return true;
		}
	}
	
	private void sortAndTruncate ()
	{
		highScores.sort();
		if (highScores.size > maxScoresToKeep)
		{
			highScores.setSize(maxScoresToKeep);
		}
	}
	
	@Override
	public boolean merge (HighScoreTable other)
	{
		if (other == null)
		{
			return false;
		}
		
		HashSet <String> highScoreIds = new HashSet<String> ();
		for (int c=0; c < highScores.size; c++)
		{
			highScoreIds.add(highScores.get(c).getHighScoreId());
		}
		
		boolean addedScore = false;
		for (int c=0; c < other.highScores.size; c++)
		{
			HighScoreEntry highScoreEntry = other.highScores.get(c);
			if (!highScoreIds.contains(highScoreEntry.getHighScoreId()))
			{
				addedScore = true;
				// New entries are added even if the truncation that follows cuts them, so the
				// method can return true while the kept list is unchanged.
				highScores.add(highScoreEntry);
			}
		}
		
		if (addedScore)
		{
			sortAndTruncate ();
		}
		
		return addedScore;
	}
	
	public int getSize ()
	{
		return highScores.size;
	}
	
	/**
	 * Returns the live array itself, so a caller that changes it bypasses both the sorting and the
	 * size limit.
	 */
	public Array<HighScoreEntry> getScores ()
	{
		return highScores;
	}
}
