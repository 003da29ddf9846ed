package com.solvetor.utils.sets;

import com.badlogic.gdx.utils.ObjectSet;
import com.solvetor.utils.global.GlobalRand;

public class SetUtils
{
	/**
	 * Returns a random entry from the given ObjectSet.
	 */
	public static <T> T getRandomEntry(ObjectSet<T> pSet)
	{		
		// num is in [0, size); the loop returns the item at that position in iteration order.
		int num = GlobalRand.nextInt(pSet.size);
		
		// Walk the set until item `num` is reached
		for (T t : pSet)
		{
			if (num <= 0)
			{
				return t;
			}
			num--;
		}
		
		return null;
	}

}
