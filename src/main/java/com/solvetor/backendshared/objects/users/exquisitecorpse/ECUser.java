/*
 * A user for the picture game that keeps two mergeable id lists: completed pictures with deletion
 * markers, and uploaded image segments. Older stored fields (completedImages, imagesData,
 * imagesStatuses) are moved into these lists the first time the matching getter runs, then
 * cleared, flagging the user as updated. Merging joins both lists before handing off to the base
 * user merge.
 */
package com.solvetor.backendshared.objects.users.exquisitecorpse;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.utils.arrays.MergableIdList;
import com.solvetor.utils.gwt.GwtHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ECUser extends User
	{
	private CompletedPics							picsF	= new CompletedPics();
	private MergableIdList						pics	= new MergableIdList();

	private Array<String>			completedImages;

	private HashMap<String, String>		imagesData;

	private HashMap<String, String>		imagesStatuses;

	private transient StringBuilder	shortIdBuilder=new StringBuilder();

	public ECUser()
		{
		}

	public static String getShortFileName(String fileName, StringBuilder sb)
		{
		final int len=fileName.length();
		// step of at least 1 so short names still terminate
		final int inc=Math.max(1, len / 20);
		sb.setLength(0);
		// Takes every inc-th character but never the last: a 10-character name gives its first 9,
		// a 45-character name (inc 2) gives 22 characters from even positions.
		for (int i=1; i < len; i+=inc)
			{
			sb.append(fileName, i - 1, i);
			}
		return sb.toString();
		}

	@Override
	public GameId getGameId()
		{
		return GameId.EXQUISITE_CORPSE;
		}

	@Override
	public boolean merge(User other)
		{
		// Each setUserUpdated call inside is passed whether that list changed.
		if (other instanceof ECUser) doEcUserMerge((ECUser) other);
		return super.merge(other);
		}

	private void doEcUserMerge(ECUser other)
		{
		setUserUpdated(picsF.merge(other.picsF));

		setUserUpdated(pics.merge(other.pics));

		}

	public Array<String> getCompletedImages(final Set<String> excluded)
		{
		// Returns the live list unfiltered, deletion markers included.
		if (excluded == null) return getCompletedImageList().getIdList();

		Array<String> ret=new Array<String>();
		final Array<String> in=getCompletedImageList().getIdList();
		HashSet<String> toDeleteFiles=new HashSet<String>();

		// Walks from newest to oldest, so a "~" marker hides only entries stored before it; the
		// result comes out in reverse order.
		for (int i=in.size - 1; i >= 0; i--)
			{
			String imgFile=in.get(i);
			boolean shouldExclude=false;
			if (imgFile.startsWith("~"))
				{
				toDeleteFiles.add(imgFile);
				}
			else if (!toDeleteFiles.contains("~" + getShortFileName(imgFile, shortIdBuilder)))
				{
				String[] parts=GwtHelper.get().split(imgFile, "&");
				// Entries without "&" are skipped, and any part found in excluded drops the whole
				// entry.
				if (parts.length > 1)
					{
					for (String part : parts)
						{
						if (excluded.contains(part))
							{
							shouldExclude=true;
							break;
							}
						}

					if (!shouldExclude) ret.add(imgFile);
					}
				}

			}

		return ret;
		}

	public boolean isUploaded(String imageId)
		{
		return pics.contains(imageId);
		}

	public void setImageUploaded(String imageFile)
		{
		setUserUpdated(pics.addId(imageFile));
		}

	public void addCompletedImage(String imgFile)
		{
		setUserUpdated(picsF.addId(imgFile));
		}

	public void deleteCompletedImage(String imgFile)
		{
		setUserUpdated(picsF.deleteId(imgFile));
		}

	public void deleteImageSegment(String imageFile)
		{
		setUserUpdated(pics.deleteId(imageFile));
		}

	public MergableIdList getCompletedImageList()
		{
		// Moves legacy entries into picsF once; clearing prevents the same ids being re-added on
		// every call.
		if (completedImages != null)
			{
			for (String imgFile : completedImages)
				{
				setUserUpdated(picsF.addId(imgFile));
				}
			completedImages.clear();
			}
		return picsF;
		}

	public MergableIdList getImageSegmentList()
		{
		// Keys of both legacy maps become segment ids; their values are discarded.
		if (imagesStatuses != null)
			{
			Set<String> keySet=imagesStatuses.keySet();
			for (String string : keySet)
				{
				setUserUpdated(pics.addId(string));
				}

			imagesStatuses.clear();
			}

		if (imagesData != null)
			{
			Set<String> keySet2=imagesData.keySet();
			for (String string : keySet2)
				{
				setUserUpdated(pics.addId(string));
				}

			imagesData.clear();
			}
		return pics;
		}
	}
