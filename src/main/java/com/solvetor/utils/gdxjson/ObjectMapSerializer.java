/*
 * Registers a Json serializer that writes an ObjectMap as a JSON object mapping key.toString() to
 * its value. It reads the map back using the key and value types registered for the current root
 * class and field name.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class ObjectMapSerializer {
	static void addSerializer(Json json){
		
		json.setSerializer(ObjectMap.class, new Json.Serializer<ObjectMap>(){

			@Override
			public void write(Json json, ObjectMap object, Class knownType) {
				json.writeObjectStart();
				
				for (Object entry : object.entries()){
					if (entry instanceof ObjectMap.Entry){
						ObjectMap.Entry entryProper = (ObjectMap.Entry)entry;
						json.writeValue(entryProper.key.toString(), entryProper.value);
					}
				}
				
				json.writeObjectEnd();
			}
			@Override
			public ObjectMap read(Json json, JsonValue jsonData, Class type) {
				ObjectMap map = new ObjectMap();
				
				if (jsonData != null){
					// Unregistered fields resolve to Object/Object off desktop, and keys still
					// pass through KeyTypeCreator, which accepts only String.
					JsonTypeRegistrations.KeyValueType kvt = JsonTypeRegistrations.getKeyValueType(((ScribbleJson)json).getRootClass(), jsonData.name, type);
					Class keyType = kvt.keyType;
					Class valueType = kvt.valueType;
					for (JsonValue data = jsonData.child; data != null; data = data.next) {
						Object key = KeyTypeCreator.getKey(data.name, keyType);
						// Each value is parsed as the registered value type.
						Object value = json.readValue(valueType, data);
						map.put(key, value);
					}
				}
				
				return map;
			}
		});
		
	}
}
