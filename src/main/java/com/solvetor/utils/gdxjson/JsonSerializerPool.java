/*
 * Keeps reusable ScribbleJson instances in a libGDX Pool, creating each on demand with JSON
 * output, unknown fields ignored, and the custom Date, ObjectIntMap, ObjectMap, IntMap and
 * HashMapMultiType serializers. Every obtain and free is synchronized on the pool.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Pool;

class JsonSerializerPool {
	private static final Pool<JsonInstance> serializerPool = new Pool<JsonInstance>(){
		protected JsonInstance newObject () {
			return createJsonObject();
		}
	};
	
	private static JsonInstance createJsonObject(){
		ScribbleJson json = new ScribbleJson(JsonWriter.OutputType.json);
		json.setIgnoreUnknownFields(true);
		DateSerializer.addSerializer(json);
		ObjectIntMapSerializer.addSerializer(json);
		ObjectMapSerializer.addSerializer(json);
		IntMapSerializer.addSerializer(json);
		HashMapMultiTypeSerializer.addSerializer(json);
		return new JsonInstance(json);
	}
	
	static JsonInstance getInstance(Class<?> rootClass){
		JsonInstance json;
		synchronized (serializerPool){
			json = serializerPool.obtain();
			// The root class is set while the lock is still held, overwriting whatever the
			// previous borrower left.
			json.json.setRootClass(rootClass);
		}
		return json;
	}
	
	static void releaseInstance(JsonInstance json){
		synchronized (serializerPool){
			serializerPool.free(json);
		}
	}
}
