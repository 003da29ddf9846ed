/*
 * Converts a JSON object name into a typed map key. Only String is supported, and any other class
 * throws RuntimeException.
 */
package com.solvetor.utils.gdxjson;

class KeyTypeCreator {
	public static Object getKey(String key, Class cls){
		Object typedKey;
		if (cls == String.class) typedKey = String.valueOf(key);
		else throw new RuntimeException("KeyTypeCreator does not currently support keys of type '" + cls + "'");
		return typedKey; 
	}
}
