/*
 * One inventory value, stored as a string together with a merge rule. RECENT items also carry a
 * millisecond timestamp, stored as a string. Inventory.merge compares getTime for RECENT items and
 * getNumericValue for LARGEST items. The custom JSON methods write the time only for RECENT items
 * and the merge type only for the others.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.Serializable;

public class InventoryItem implements Serializable, Json.Serializable
{
	public static enum MergeType
	{
		RECENT, LARGEST
	}
	
	private String value;
	private String time;
	private MergeType mergeType;
	
	public InventoryItem()
	{
		mergeType = MergeType.RECENT;
		time = Long.toString(TimeUtils.millis());
	}
	
	public InventoryItem(String value, MergeType mergeType)
	{
		this();
		
		this.value = value;
		this.mergeType = mergeType;
		// LARGEST items carry no time, so getTime reports 0 for them.
		if (mergeType == MergeType.LARGEST)
		{ 
			time = null; 
		}
	}
	
	public MergeType getMergeType()
	{
		return mergeType;
	}
	
	public boolean zeroTime()
	{
		if (getTime() != 0L)
		{
			time = null;
			return true;
		}
		
		return false;
	}
	
	public long getTime()
	{
		String localTime = time;
		if (localTime == null)
		{
			return 0;
		}
		
		long returnTime = Long.parseLong(localTime);
		// A stored time later than the current clock is clamped to now and written back, so a
		// future-dated copy cannot stay ahead in later RECENT merges.
		if (returnTime > TimeUtils.millis())
		{
			returnTime = TimeUtils.millis();
			time = Long.toString(returnTime);
		}
		
		return returnTime;
	}

	public String getValue()
	{
		return value;
	}

	public double getNumericValue()
	{
		String localValue = value;
		// A null or unparsable value counts as 0 when LARGEST items are compared.
		if (localValue == null)
		{
			return 0;
		}
		
		try
		{
			return Double.parseDouble(localValue);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public void write(Json json)
	{
		// Only one of the two fields is written; for a LARGEST item the time is null anyway.
		if (mergeType != MergeType.RECENT)
		{
			json.writeValue("mergeType", mergeType);
		}
		else
		{
			json.writeValue("time", time);
		}
		
		json.writeValue("value", value);
	}

	@Override
	public void read(Json json, JsonValue jsonData)
	{
		time = json.readValue("time", String.class, jsonData);
		mergeType = json.readValue("mergeType", MergeType.class, jsonData);
		// A missing mergeType field reads as RECENT, matching write, which omits the field for
		// RECENT items.
		if (mergeType == null)
		{
			mergeType = MergeType.RECENT;
		}
		value = json.readValue("value", String.class, jsonData);
	}
}
