/*
 * Registers a Json serializer that writes an ObjectIntMap as a JSON object mapping key.toString()
 * to the int value. It reads the map back, taking the key type from JsonTypeRegistrations for the
 * current root class and field name.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;

class ObjectIntMapSerializer {
	static void addSerializer(Json json){
		
		json.setSerializer(ObjectIntMap.class, new Json.Serializer<ObjectIntMap>(){

			@Override
			public void write(Json json, ObjectIntMap object, Class knownType) {
				json.writeObjectStart();
				
				for (Object entry : object.entries()){
					if (entry instanceof ObjectIntMap.Entry){
						ObjectIntMap.Entry entryProper = (ObjectIntMap.Entry)entry;
						json.writeValue(entryProper.key.toString(), Integer.valueOf(entryProper.value));
					}
				}
				
				json.writeObjectEnd();
			}
			@Override
			public ObjectIntMap read(Json json, JsonValue jsonData, Class type) {
				ObjectIntMap map = new ObjectIntMap();
				
				if (jsonData != null){
					// The key type comes from a single-type registration, and KeyTypeCreator then
					// accepts only String.
					Class keyType = JsonTypeRegistrations.getType(((ScribbleJson)json).getRootClass(), jsonData.name, type);
					for (JsonValue data = jsonData.child; data != null; data = data.next) {
						Object key = KeyTypeCreator.getKey(data.name, keyType);
						Integer value = json.readValue(Integer.class, data);
						// A null value stores 0, since ObjectIntMap holds primitive ints.
						map.put(key, value == null ? 0 : value);
					}
				}
				
				return map;
			}
		});
		
	}
}
