/*
 * Registers a Json serializer that writes an IntMap as a JSON object whose names are the decimal
 * int keys. It reads the map back using the value type registered in JsonTypeRegistrations for the
 * current root class, the field name and the class passed to read.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

class IntMapSerializer {
	static void addSerializer(final ScribbleJson json){
		
		json.setSerializer(IntMap.class, new Json.Serializer<IntMap>(){

			@Override
			public void write(Json json, IntMap object, Class knownType) {
				json.writeObjectStart();
				
				for (IntMap.Entry entry : (Iterable<IntMap.Entry>)object.entries()){
					json.writeValue(String.valueOf(entry.key), entry.value);
				}
				
				json.writeObjectEnd();
			}
			@Override
			public IntMap read(Json json, JsonValue jsonData, Class type) {
				Class elementType = JsonTypeRegistrations.getType(((ScribbleJson)json).getRootClass(), jsonData.name, type);
				IntMap intMap = new IntMap();
				
				for (JsonValue data = jsonData.child; data != null; data = data.next) {
					// A name that is not a decimal integer makes parseInt throw
					// NumberFormatException; for example, name "42" becomes key 42.
					int key = Integer.parseInt(data.name);
					Object value = json.readValue(data.name, elementType, jsonData);
					intMap.put(key, value);
				}
				
				return intMap;
			}
		});
		
	}
}
