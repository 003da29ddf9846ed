/*
 * Holds a difficulty offset and a list of per-index target score offsets that callers add to and
 * read back. A null array means there are no score offsets, and any index outside the array reads
 * as 0. The copy method clones the array, and merge adds another tweak into this one element by
 * element.
 */
package com.solvetor.backendshared.objects;

import com.solvetor.utils.arrays.ScribbleArrayUtils;

import java.io.Serializable;

/**
 * used to adjust the difficulty of the game settings and the target scores.
 */
public class DifficultyTweak implements Serializable
{
	private int difficultyAdjustment;
	
	/**
	 * if null then no adjustments are to be made
	 */
	private int [] targetScoreAdjustments;
	
	public DifficultyTweak()
	{
	}
	
	public DifficultyTweak (int difficultyAdjustment, int[] targetScoreAdjustments)
	{
		super();
		this.difficultyAdjustment = difficultyAdjustment;
		this.targetScoreAdjustments = targetScoreAdjustments;
	}
	
	public int getDifficultyAdjustment ()
	{
		return difficultyAdjustment;
	}
	
	public int getTargetScoreAdjustment (int scoreIndex)
	{
		// A missing array or an index out of range yields 0 rather than throwing.
		return targetScoreAdjustments != null && scoreIndex >= 0 && scoreIndex < targetScoreAdjustments.length ? targetScoreAdjustments[scoreIndex] : 0;
	}
	
	public void adjustDifficulty (int difficultyAdjustment)
	{
		this.difficultyAdjustment += difficultyAdjustment;
	}
	
	public void updateTargetScores (int scoreIndex, int howMuch)
	{
		if (targetScoreAdjustments == null)
		{
			// Starts from an empty array so checkBigEnough always receives a non-null array.
			targetScoreAdjustments = new int[0];
		}
		targetScoreAdjustments = ScribbleArrayUtils.checkBigEnough(targetScoreAdjustments, scoreIndex);
		targetScoreAdjustments[scoreIndex - 1] += howMuch;
	}
	
	public DifficultyTweak copy ()
	{
		return new DifficultyTweak(difficultyAdjustment, ScribbleArrayUtils.clone(targetScoreAdjustments));
	}
	
	public void merge (DifficultyTweak other)
	{
		// A null tweak changes nothing.
		if (other == null)
		{
			return;
		}
		
		difficultyAdjustment += other.difficultyAdjustment;
		
		int thisLength = targetScoreAdjustments == null ? 0 : targetScoreAdjustments.length;
		int otherLength = other.targetScoreAdjustments == null ? 0 : other.targetScoreAdjustments.length;
		// The result is as long as the longer input, and the two are summed position by position:
		// this {1, 2} merged with other {5} gives {6, 2}.
		int[] newTargetScoreAdjustments = new int[Math.max(otherLength, thisLength)];
		for (int c = 0; c < newTargetScoreAdjustments.length; c++)
		{
			if (thisLength > c)
			{
				newTargetScoreAdjustments[c] = targetScoreAdjustments[c];
			}
			
			if (otherLength > c)
			{
				newTargetScoreAdjustments[c] += other.targetScoreAdjustments[c];
			}
		}
		
		targetScoreAdjustments = newTargetScoreAdjustments;
	}
}
