package com.solvetor.utils.url;

import com.solvetor.utils.string.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlUtils
{
	/**
	 * Splits the query part of a URL into parameters keyed by lowercase name.
	 * A parameter without a value gets a null entry.
	 */
	public static Map<String, List<String>> splitQuery(String query)
	{
		Map<String, List<String>> parms = new LinkedHashMap<>();
		if(query.contains("?")) query = StringUtils.getStringAfter("?", query);
		if(query == null) return parms;
		for(String part : query.split("&"))
		{
			int equalsIndex = part.indexOf("=");
			String parmName = null;
			// Only an "=" after the first character splits; "=x" becomes key "=x" with a null
			// value.
			if(equalsIndex > 0)
			{
				parmName = part.substring(0, equalsIndex);
			} else parmName = part;
			// Names differing only in case share one list, kept in input order.
			String parmKey = parmName.toLowerCase();
			if(!parms.containsKey(parmKey))
			{
				parms.put(parmKey, new LinkedList<String>());
			}
			String parmValue = null;
			if(equalsIndex > 0)
			{
				// "a=" also yields null, not an empty string.
				if(part.length() > equalsIndex + 1) parmValue = part.substring(equalsIndex + 1);
			}
			parms.get(parmKey).add(parmValue);
		}
		return parms;
	}
}
