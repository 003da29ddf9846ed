/*
 * Wraps a Json instance and one parsed JSON object so callers can read named fields with defaults,
 * typed arrays and string-keyed ObjectIntMaps. Every read looks up a child of that object by key.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.SerializationException;

public class JsonReader {

	private final Json json;
	private final JsonValue jsonData;
	
	public JsonReader(Json json, JsonValue jsonData){
		this.json = json;
		this.jsonData = jsonData;
	}

	
	public int readInteger(String key, int defaultValue){
		return json.readValue(key, Integer.class, defaultValue, jsonData);
	}


	public <T> T readValue(String key, Class<T> type, T defaultValue) {
		return json.readValue(key, type, defaultValue, jsonData);
	}

	public String readString(String key, String defaultValue) {
		return json.readValue(key, String.class, defaultValue, jsonData);
	}
	
	
	
	public <T> ObjectIntMap<T> readObjectIntMap(String key, Class<T> keyType){
		ObjectIntMap<T> map = new ObjectIntMap<T>();
		
		// A missing key yields an empty map, not null.
		JsonValue mapValue = jsonData.get(key);
		if (mapValue != null) {
			for (JsonValue data = mapValue.child; data != null; data = data.next) {
				Integer val = json.readValue(Integer.class, data);
				T elemKey = getKey(keyType, data.name);
				map.put(elemKey, val);
			}
		}

		return map;
	}

	private <T> T getKey(Class<T> keyType, String keyString) {
		// Only String keys are supported. Any other key type throws SerializationException on the
		// first entry, so an empty map never reaches this check.
		if (keyType == String.class) return (T) keyString;
		throw new SerializationException("Key type of '" + keyType.getName() + "' is not supported.");
	}

	public <T> Array<T> readArray(String key, Class<T> elementType){
		// A missing key returns a fresh empty Array as the default.
		return json.readValue(key, Array.class, elementType, new Array<T>(), jsonData);
	}

}
