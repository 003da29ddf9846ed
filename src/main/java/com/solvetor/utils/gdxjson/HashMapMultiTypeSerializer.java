/*
 * Registers a Json serializer that writes a HashMapMultiType as a flat JSON object of string keys
 * to string values and reads one back child by child.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.solvetor.utils.string.HashMapMultiType;

import java.util.Map;

public class HashMapMultiTypeSerializer {
	static void addSerializer(final ScribbleJson json){
		
		json.setSerializer(HashMapMultiType.class, new Json.Serializer<HashMapMultiType>(){

			@Override
			public void write(Json json, HashMapMultiType object, Class knownType) {
				json.writeObjectStart();
				
				for (Map.Entry<String, String> entry : object.entrySet()){
					json.writeValue(entry.getKey(), entry.getValue());
				}
				
				json.writeObjectEnd();
			}
			@Override
			public HashMapMultiType read(Json json, JsonValue jsonData, Class type) {
				HashMapMultiType map = new HashMapMultiType();
				
				// A null value yields an empty map, not null.
				if (jsonData != null){
					for (JsonValue data = jsonData.child; data != null; data = data.next) {
                        // Child names are the JSON object's keys, and KeyTypeCreator returns them
                        // as strings unchanged.
                        String key = (String) KeyTypeCreator.getKey(data.name, String.class);

                        String value = json.readValue(String.class, data);
                        map.put(key, value);
					}
				}
				
				return map;
			}
		});
		
	}
}
