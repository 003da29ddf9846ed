package com.solvetor.utils.string;

import com.solvetor.utils.gdxjson.JsonManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class is just a HashMap<String, String> with some nice conversion functions. It is called Multi-Type as it's easy to convert the String value to
 * different types, but the map itself is always strictly <String, String>.
 * </p>
 */

public class HashMapMultiType extends HashMap<String, String>
{
	/**
	 * Default constructor, same functionality as a regular hash-map.
	 */
	public HashMapMultiType()
	{
		
	}
	
	/**
	 * Constructor that takes another Map and puts each entry into the new map, storing each value using its toString() function.
	 */
	public HashMapMultiType(Map<String, ?> pMapToPut)
	{
		this();
		
		if (pMapToPut == null)
		{
			return;
		}
		
		for (Entry<String, ?> entry : pMapToPut.entrySet())
		{
			// The value is stored using toString(); a null value is stored as null.
			this.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
	}
	
	/**
	 * Returns the String object stored for the given key. Does not return a converted value.
	 */
	public String getString(String pKey)
	{
		return super.get(pKey);
	}
	
	/**
	 * Puts the given value in the map using its toString() function.
	 */
	public void put(String pKey, Object pValue)
	{
		// Overloads HashMap.put rather than overriding it; an argument whose static type is String
		// resolves to the inherited put instead.
		super.put(pKey, pValue.toString());
	}
	
	/**
	 * Returns the String value for the given key. If that value does not exist, returns the specified default value.
	 */
	public String getString(String pKey, String pDefault)
	{
		String retval = getString(pKey);

		if (retval == null)
		{
			retval = pDefault;
		}
		
		return retval;
	}

	/**
	 * Returns the Integer value for the given key. If that value does not exist, returns the specified default value.
	 */
	public int getInteger(String pKey, int pDefault)
	{
		String strValue = super.get(pKey);
		
		int retval;
		if (strValue == null)
		{
			retval = pDefault;
		}
		else
		{
			try
			{
				// A value that is not a plain integer, such as "3.5" or "", also falls back to the
				// default.
				retval = Integer.parseInt(strValue);
			}
			catch (Exception e)
			{
				retval = pDefault;
			}
		}
		
		return retval;
	}

	/**
	 * Returns the Float value for the given key. If that value does not exist, returns the specified default value.
	 */
	public float getFloat(String pKey, float pDefault)
	{	
		String strValue = super.get(pKey);
		
		float retval;
		if (strValue == null)
		{
			retval = pDefault;
		}
		else
		{
			try
			{
				// Unparsable text such as "abc" returns the default rather than throwing.
				retval = Float.parseFloat(strValue);
			}
			catch (Exception e)
			{
				retval = pDefault;
			}
		}
		
		return retval;
	}
	
	/**
	 * Puts the given JSON object under the given key.
	 */
	public void putJson(String pKey, Object pJsonObject)
	{
		this.put(pKey, JsonManager.getString(pJsonObject, false));
	}
	
	/**
	 * Extracts the JSON object with the class-type <T> from the String stored under the given key.
	 */
	public <T> T getFromJson(String pKey, Class<T> pClass)
	{
		String strJson = this.getString(pKey);
		// An empty stored string is treated the same as a missing key.
		if (StringUtils.isNullOrEmpty(strJson))
		{
			return null;
		}
		return JsonManager.getObject(strJson, pClass);
	}
}
