/*
 * Player inventory holding two kinds of data. Counted items are kept as tallies that only grow:
 * adding raises the item's own tally, removing raises a second tally stored under the item name
 * plus a suffix, and the count is the difference. Keyed string values carry a merge rule. Merging
 * keeps the larger of each tally and, per key, the newer or larger value. Each of the two maps is
 * guarded by synchronizing on the map itself.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.flowcontrol.Mergeable;
import com.solvetor.backendshared.objects.users.InventoryItem.MergeType;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Inventory implements Serializable, Mergeable<Inventory>
{
	static { JsonTypeRegistrations.registerType("inventoryMostRecentItems", ObjectMap.class, String.class, InventoryItem.class); }
	static { JsonTypeRegistrations.registerType("inventoryCountedItems", ObjectIntMap.class, String.class); }

	/**
	 * Appended to an item name to form the key of its removal tally, so removals of "gem" are
	 * stored under "gem#~".
	 */
	private final static transient String NEGATIVE_SUFFIX = "#~";
	
	private ObjectIntMap<String> inventoryCountedItems;
	private HashMap<String, InventoryItem> inventoryMostRecentItems;
	
	/**
	 * Caches item-to-removal-key strings so they are not rebuilt on each call. It is transient, so
	 * it is not serialized, and getNegativeKey fills it lazily.
	 */
	private transient HashMap<String, String> negativeKeys;
	
	public Inventory()
	{
		inventoryCountedItems = new ObjectIntMap<String>();
		inventoryMostRecentItems = new HashMap<String, InventoryItem> ();
		this.negativeKeys = new HashMap<String, String>();
	}
	
	public boolean addItem(String item, String value)
	{
		return addItem(item, value, MergeType.RECENT);
	}
	
	public boolean addItem(String item, String value, MergeType mergeType)
	{
		synchronized (inventoryMostRecentItems)
		{
			InventoryItem currentItem = inventoryMostRecentItems.get(item);
			// The call is a no-op returning false when both the value and the merge type already
			// match. Otherwise the key gets a fresh InventoryItem, whose RECENT timestamp is the
			// current time.
			if (currentItem != null && StringUtils.stringsEqual(currentItem.getValue(), value) && currentItem.getMergeType() == mergeType)
			{
				return false;
			}
			
			inventoryMostRecentItems.put(item, new InventoryItem(value, mergeType));
			return true;
		}
	}
	
	public void removeItem(String item)
	{
		synchronized (inventoryMostRecentItems)
		{
			// Removal stores a null value instead of deleting the key, so the removal still wins
			// later RECENT merges as the newer value.
			addItem(item, null);
		}
	}
	
	public String getStringValue(String item)
	{
		synchronized (inventoryMostRecentItems)
		{
			InventoryItem inventoryItem = inventoryMostRecentItems.get(item);
			if (inventoryItem != null)
			{
				return inventoryItem.getValue();
			}
			else
			{
				return null;
			}
		}
	}
	
	public boolean addItem (String item, float value, MergeType mergeType)
	{
		// The float is stored as its string form, and getFloatValue parses it back.
		return addItem(item, Float.toString(value), mergeType);
	}

	public float getFloatValue (String item, float defaultIfNotThere)
	{
		synchronized (inventoryMostRecentItems)
		{
			InventoryItem inventoryItem = inventoryMostRecentItems.get(item);
			// The default is returned when the key is absent, its value is null, or the text fails
			// to parse.
			if (inventoryItem != null && inventoryItem.getValue() != null)
			{
				try
				{
					return Float.parseFloat(inventoryItem.getValue());
				}
				catch (Exception e)
				{
					return defaultIfNotThere;
				}
			}
			else
			{
				return defaultIfNotThere;
			}
		}
	}
	
	public void addItem(String item, int amount)
	{
		// Negative amounts are rejected because the tallies must only grow, and zero is a no-op.
		if (amount < 0)
		{
			throw new RuntimeException("negative amounts can not be added to the inventory");
		}
		else if (amount == 0)
		{
			return;
		}
		
		synchronized (inventoryCountedItems)
		{
			inventoryCountedItems.put(item, getCurrentValue(item) + amount);
		}
	}
	
	public void removeItem(String item, int amount)
	{
		if (amount < 0)
		{
			throw new RuntimeException("negative amounts can not be added to the inventory");
		}
		else if (amount == 0)
		{
			return;
		}
		
		// Removing more than is held throws only on debug or desktop builds. Elsewhere the removal
		// tally still grows and the count can go negative: holding 2 and removing 5 gives -3.
		if (getItemCount(item) < amount)
		{
			if (GdxUtils.isDebugOrDesktop())
			{
				throw new RuntimeException("Attempting to remove quantity greater than inventory contains. Removing " + amount + " with only " + getItemCount(item) + " in the inventory");
			}
		}
		
		synchronized (inventoryCountedItems)
		{
			String negativeItem = getNegativeKey(item);
			inventoryCountedItems.put(negativeItem, getCurrentValue(negativeItem) + amount);
		}
	}
	
	/**
	 * Every caller shown here invokes this while holding the inventoryCountedItems lock.
	 */
	private String getNegativeKey(String item)
	{
		String negativeItem = negativeKeys.get(item);
		if (negativeItem == null)
		{
			negativeItem = item + NEGATIVE_SUFFIX;
			negativeKeys.put(item, negativeItem);
		}
		
		return negativeItem;
	}
	
	public int getItemCount(String item)
	{
		synchronized (inventoryCountedItems)
		{
			// With 10 added and 4 removed, "gem" holds 10 and "gem#~" holds 4, giving a count of
			// 6.
			return getCurrentValue(item) - getCurrentValue(getNegativeKey(item));
		}
	}
	
	private int getCurrentValue(String item)
	{
		synchronized (inventoryCountedItems)
		{
			return inventoryCountedItems.get(item, 0);
		}
	}

	@Override
	public boolean merge(Inventory other)
	{
		boolean anythingAdded = false;
		
		if (other == null)
		{
			return anythingAdded;
		}
		
		ObjectIntMap<String> otherCountedItems;
		// The other map is copied under its own lock, so the loop below holds only this object's
		// lock and never iterates a map that is being changed.
		synchronized (other.inventoryCountedItems)
		{
			otherCountedItems = new ObjectIntMap<String>(other.inventoryCountedItems);
		}
		
		synchronized (inventoryCountedItems)
		{
			for (Iterator<ObjectIntMap.Entry<String>> it = otherCountedItems.entries().iterator(); it.hasNext(); )
			{
				ObjectIntMap.Entry<String> entry = it.next();
				String item = entry.key;
				int newQuantity = entry.value;
				int currentQuantity = getCurrentValue(item);
				// Add and removal tallies sit in the same map, so each keeps its larger value
				// independently. For example, this {gem=10, gem#~=4} merged with other {gem=12,
				// gem#~=7} gives 12 and 7, a count of 5.
				if (newQuantity > currentQuantity)
				{
					anythingAdded = true;
					inventoryCountedItems.put(item, newQuantity);
				}
			}
		}
		
		HashMap<String, InventoryItem> otherMostRecentItems;
		synchronized (other.inventoryMostRecentItems)
		{
			otherMostRecentItems = new HashMap<String, InventoryItem>(other.inventoryMostRecentItems);
		}
		
		synchronized (inventoryMostRecentItems)
		{
			for (Map.Entry<String, InventoryItem> entry : otherMostRecentItems.entrySet())
			{
				String item = entry.getKey();
				InventoryItem inventoryItem = entry.getValue();
				MergeType mergeType = inventoryItem.getMergeType();
				
				InventoryItem currentItem = inventoryMostRecentItems.get(item);
				// The rule comes from the incoming item. RECENT items win only with a later time,
				// and LARGEST items win only with a bigger numeric value; on a tie the current
				// item stays.
				if (currentItem != null &&
								((mergeType == MergeType.RECENT && inventoryItem.getTime() > currentItem.getTime())
												|| (mergeType == MergeType.LARGEST && inventoryItem.getNumericValue() > currentItem.getNumericValue())))
				{
					anythingAdded = true;
					inventoryMostRecentItems.put(item, inventoryItem);
				}
				else if (currentItem == null)
				{
					anythingAdded = true;
					inventoryMostRecentItems.put(item, inventoryItem);
				}
			}
		}
		
		return anythingAdded;
	}
	
	/**
	 * Clearing the time makes the item report time 0, so any copy with a positive time wins a
	 * RECENT merge over it.
	 */
	public boolean zeroUpdateTime(String item)
	{
		synchronized (inventoryMostRecentItems)
		{
			InventoryItem inventoryItem = inventoryMostRecentItems.get(item);
			if (inventoryItem != null)
			{
				return inventoryItem.zeroTime();
			}
			else
			{
				return false;
			}
		}
	}
}
