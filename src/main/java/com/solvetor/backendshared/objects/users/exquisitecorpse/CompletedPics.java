/*
 * Completed-picture id list that records a deletion as "~" plus the shortened file name, and whose
 * repair step drops any entry that is neither such a marker nor contains "&".
 */
package com.solvetor.backendshared.objects.users.exquisitecorpse;

import com.solvetor.utils.arrays.MergableIdList;

import java.util.HashSet;

public class CompletedPics extends MergableIdList
	{
	private final transient StringBuilder	sb	= new StringBuilder();

	@Override
	protected String getDeleteKey(String toDelete)
		{
		return "~" + ECUser.getShortFileName(toDelete, sb);
		}

	@Override
	protected boolean fixCorruptData()
		{
		HashSet<String> blanks=new HashSet<String>();
		for (int i=0; i < getIdList().size; i++)
			{
			String string=getIdList().get(i);
			// For example "a&b" and "~xyz" are kept while "abc" is collected for removal; removal
			// waits until the scan ends so the list is not changed while indexed.
			if (!string.contains("&") && !string.startsWith("~")) blanks.add(string);
			}

		if (blanks.size() != 0)
			{
			for (String string : blanks)
				{
				getIdList().removeValue(string, false);
				}
			return true;
			}

		return false;
		}
	}
