/*
 * Describes one image in a chain of drawings: its id, background colour, extend direction, total
 * image count, the ids of earlier images and the artists involved. A follow-on image is set up
 * with copyFromParentImage, which carries the chain forward and appends the parent's id, so the
 * image's position is the parent count plus one and it is last once that reaches the clamped
 * count.
 */
package com.solvetor.backendshared.objects.users.exquisitecorpse;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.games.ECConstants;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;
import java.util.HashSet;

public class DrawingSettings implements Serializable
	{
	public static enum ExtendDirection
		{
		Bottom, Right
		}

	private HashSet<String>							artistIds;
	private Array<String>								parentIds;
	private final transient Color	backgroundColourInstance	= new Color();
	/**
	 * May be read back as null from stored data, which getExtendDirection replaces with the
	 * default.
	 */
	private ExtendDirection								dir							= ECConstants.EXTEND_DIRECTION_DEFAULT;
	private String												id;
	/**
	 * Colour packed as float bits and unpacked into backgroundColourInstance on each read.
	 */
	private float													bckCol;
	private int														imgCnt;

	public DrawingSettings()
		{
		}

	public DrawingSettings(String imageId, Color bckCol, ExtendDirection dir, int imageCount)
		{
		this.id=imageId;
		this.dir=dir;
		this.bckCol=bckCol.toFloatBits();
		this.imgCnt=imageCount;
		}

	public DrawingSettings(String imageId)
		{
		this(imageId, Color.WHITE, ExtendDirection.Bottom, 0);
		}

	public String getImageId()
		{
		return id;
		}

	public int getImageCount()
		{
		// A stored 0 reads as 2 and 7 reads as 4, so callers only see values from 2 to 4.
		return MathUtils.clamp(imgCnt, 2, 4);
		}

	public int getImageIndex()
		{
		// 1-based: no parents gives 1, two parents give 3.
		if (parentIds == null) return 1;
		return parentIds.size + 1;
		}

	public Color getBackgroundColour()
		{
		// Overwrites and returns the same Color object each call, so a caller keeping it sees
		// later changes.
		Color.abgr8888ToColor(backgroundColourInstance, bckCol);
		return backgroundColourInstance;
		}

	public ExtendDirection getExtendDirection()
		{
		return dir == null ? ECConstants.EXTEND_DIRECTION_DEFAULT : dir;
		}

	public boolean isLastImage()
		{
		// Compares against the clamped count.
		return getImageIndex() >= getImageCount();
		}

	public void addParentImageId(String imageId)
		{
		if (parentIds == null) parentIds=new Array<String>();

		if (!this.parentIds.contains(imageId, false)) parentIds.add(imageId);
		}

	public String getParentImageId()
		{
		if (parentIds == null || parentIds.size == 0) return null;

		// The most recently added parent, which copyFromParentImage sets to the immediate parent.
		return parentIds.get(parentIds.size - 1);
		}

	public void addArtist(String artistId)
		{
		if (StringUtils.isNullOrEmpty(artistId)) return;

		if (artistIds == null) artistIds=new HashSet<String>();
		artistIds.add(artistId);
		}

	public void copyFromLoadedImage(DrawingSettings from)
		{
		// Assigns the list and set references directly, so this object and from then share and
		// modify the same collections.
		this.id=from.id;
		this.parentIds=from.parentIds;
		this.artistIds=from.artistIds;
		this.imgCnt=from.imgCnt;
		this.bckCol=from.bckCol;
		this.dir=from.dir;
		}

	public void copyFromParentImage(DrawingSettings from)
		{
		// The array is copied from from's list, so the id appended below stays out of from's list.
		this.parentIds=from.parentIds == null ? null : new Array<String>(from.parentIds);
		if (from.artistIds != null) for (String string : from.artistIds)
			{
			this.addArtist(string);
			}
		this.imgCnt=from.imgCnt;
		this.bckCol=from.bckCol;
		this.dir=from.dir;

		// With the default count of 0 (read as 2), a child of a first image has index 2 and
		// isLastImage becomes true.
		addParentImageId(from.id);
		}

	public HashSet<String> getArtistsIds()
		{
		return artistIds;
		}

	public Array<String> getParentImageIds()
		{
		return parentIds;
		}

	public String getJson()
		{
		return JsonManager.getString(this, false);
		}
	}
