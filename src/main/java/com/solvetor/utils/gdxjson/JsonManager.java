/*
 * Public entry point for converting objects to and from JSON. Each call borrows a configured
 * ScribbleJson from JsonSerializerPool, sets the root class used for type registrations, and
 * returns the instance in a finally block. Byte input is decoded as UTF-8, after a
 * SecurityUtils.encryptDecrypt pass unless it already starts like JSON.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Array;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;

public class JsonManager {

	public static <T> T getObject(String data, Class<T> type){
		JsonInstance jsonInstance = JsonSerializerPool.getInstance(type);
		// Null or empty input parses as an empty object, giving an instance with default field
		// values.
		if (StringUtils.isNullOrEmpty(data)) data = "{}";
		T t;
		try {
			t = jsonInstance.json.fromJson(type, data);
			// On debug or desktop, a result that is not Serializable throws and the parsed object
			// is discarded; elsewhere only a warning is logged.
			if (!(t instanceof Serializable)){
				if (GdxUtils.isDebugOrDesktop()) throw new RuntimeException("Creating an instance of an object that does not implement Serializable. This might be stripped by ProGuard");
				else Logger.warning("JsonManager", "Creating an instance of an object that does not implement Serializable " + type.getName(), true);
			}
		} finally {
			jsonInstance.close();
		}
		return t;
	}
	
	public static String getString(Object object, boolean pretty) {
		// No root class is set here; the custom serializers' write methods do not read it.
		JsonInstance jsonInstance = JsonSerializerPool.getInstance(null);
		try {
			return pretty ? jsonInstance.json.prettyPrint(object) : jsonInstance.json.toJson(object);
		} finally {
			jsonInstance.close();
		}
	}

	public static <T> Array<T> getArray(String data, Class<?> objectType, Class<?> rootClass){
		JsonInstance jsonInstance = JsonSerializerPool.getInstance(rootClass);
		try {
			return jsonInstance.json.fromJson(Array.class, objectType, data);
		} finally {
			jsonInstance.close();
		}
	}
	
	/**
	 * Data must be non-empty, since its first byte is read to choose between plain and encrypted
	 * text.
	 */
	public static <T> T getObject(byte[] data, Class<T> type){
		//Data starting with '{' or '[' is plain JSON, anything else is encrypted
		String jsonText = data[0]==123 || data[0]==91 ? StringUtils.getUTF8String(data) : StringUtils.getUTF8String(SecurityUtils.encryptDecrypt(data));
		return getObject(jsonText, type);
	}
}
