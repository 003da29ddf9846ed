/*
 * Resolves the concrete types that the JSON map serializers need for a field, since IntMap,
 * ObjectIntMap and ObjectMap carry no element types at run time. Registrations are kept per root
 * class, each mapping owner class and field name either to a single type or to a key/value pair.
 * Separate static maps hold fallbacks keyed only by owner class. A lookup tries the root-class
 * entry and then the fallback. If neither matches, it throws on desktop or when no Gdx.app exists,
 * and otherwise returns Object.class or an Object/Object pair.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;

public class JsonTypeRegistrations {
	
	/**
	 * Maps each root class to its own registration set; an entry is created on the first
	 * registration or lookup for that root.
	 */
	private static final ObjectMap<Class, JsonTypeRegistrations> rootClasses = new ObjectMap<Class, JsonTypeRegistrations>();
	/**
	 * Fallback single types per owner class and field name, used for any root class and filled by
	 * registerType(fieldName, ownerClass, fieldType).
	 */
	private static final ObjectMap<Class, ObjectMap<String, Class>> fieldNameBasedMappings = new ObjectMap<Class, ObjectMap<String, Class>>();
	/**
	 * The same fallback for key/value pairs, filled by the four-argument overload that takes a
	 * field name first.
	 */
	private static final ObjectMap<Class, ObjectMap<String, KeyValueType>> fieldNameBasedKeyValueMappings = new ObjectMap<Class, ObjectMap<String, KeyValueType>>();
	
	private ObjectMap<Class, ObjectMap<String, Class>> typeRegistrations = new ObjectMap<Class, ObjectMap<String, Class>>();
	private ObjectMap<Class, ObjectMap<String, KeyValueType>> keyValueTypeRegistrations = new ObjectMap<Class, ObjectMap<String, KeyValueType>>();
	/**
	 * Returned when an off-desktop key/value lookup finds nothing; both types are Object.
	 */
	private KeyValueType defaultKeyValueResult = new KeyValueType(Object.class, Object.class);
	
	public static void registerType(Class rootClass, String fieldName, Class typeOfObjectContainingField, Class fieldType){
		// Replaces any existing registration for the same root, owner and field.
		registerType(rootClass, fieldName, typeOfObjectContainingField, fieldType, true);
	}

	public static void registerType(String fieldName, Class ownerClass, Class fieldType){
		// These fallback registrations always overwrite and are not scoped by root class.
		ObjectMap<String, Class> fieldNameMap = fieldNameBasedMappings.get(ownerClass);
		if (fieldNameMap == null) {
			fieldNameMap = new ObjectMap<String, Class>();
			fieldNameBasedMappings.put(ownerClass, fieldNameMap);
		}
		fieldNameMap.put(fieldName, fieldType);
	}

	public static void registerType(String fieldName, Class ownerClass, Class keyType, Class valueType){
		ObjectMap<String, KeyValueType> fieldNameMap = fieldNameBasedKeyValueMappings.get(ownerClass);
		if (fieldNameMap == null) {
			fieldNameMap = new ObjectMap<String, KeyValueType>();
			fieldNameBasedKeyValueMappings.put(ownerClass, fieldNameMap);
		}
		fieldNameMap.put(fieldName, new KeyValueType(keyType, valueType));
	}
	
	public static void registerType(Class rootClass, String fieldName, Class typeOfObjectContainingField, Class fieldType, boolean replaceExisting){
		synchronized (rootClasses){
			JsonTypeRegistrations reg = rootClasses.get(rootClass);
			if (reg == null) {
				reg = new JsonTypeRegistrations();
				rootClasses.put(rootClass, reg);
			}
			ObjectMap<String, Class> map = reg.typeRegistrations.get(typeOfObjectContainingField);
			if (map == null) {
				map = new ObjectMap<String, Class>();
				reg.typeRegistrations.put(typeOfObjectContainingField, map);
			}
			// With replaceExisting false the first registered type is kept; for example,
			// registering String and then Integer for the same field leaves String.
			if (replaceExisting == false && map.get(fieldName) != null){
				return;
			}
			map.put(fieldName, fieldType);
		}
	}
	
	public static void registerType(Class rootClass, String fieldName, Class typeOfObjectContainingField, Class keyType, Class valueType){
		registerType(rootClass, fieldName, typeOfObjectContainingField, keyType, valueType, true);
	}

	public static void registerType(Class rootClass, String fieldName, Class typeOfObjectContainingField, Class keyType, Class valueType, boolean replaceExisting){
		synchronized (rootClasses){
			JsonTypeRegistrations reg = rootClasses.get(rootClass);
			if (reg == null) {
				reg = new JsonTypeRegistrations();
				rootClasses.put(rootClass, reg);
			}
			ObjectMap<String, KeyValueType> map = reg.keyValueTypeRegistrations.get(typeOfObjectContainingField);
			if (map == null) {
				map = new ObjectMap<String, KeyValueType>();
				reg.keyValueTypeRegistrations.put(typeOfObjectContainingField, map);
			}
			if (replaceExisting == false && map.get(fieldName) != null){
				return;
			}
			map.put(fieldName, new KeyValueType(keyType, valueType));
		}
	}
	
	public static Class getType(Class rootClass, String fieldName, Class typeOfObjectContainingField){
		synchronized (rootClasses){
			JsonTypeRegistrations reg = rootClasses.get(rootClass);
			// A lookup for an unknown root class still creates an empty registration set for it.
			if (reg == null) {
				reg = new JsonTypeRegistrations();
				rootClasses.put(rootClass, reg);
			}
			ObjectMap<String, Class> map = reg.typeRegistrations.get(typeOfObjectContainingField);
			if (map == null) {
				// Example: if only the fallback registerType("items", ownerClass, fieldType)
				// exists, getType(anyRoot, "items", ownerClass) ends here and returns fieldType.
				// With no fallback it throws on desktop or returns Object.class.
				return handleTypeNotFound(rootClass, fieldName, typeOfObjectContainingField);
			}
			Class type = map.get(fieldName);
			if (type == null) {
				return handleTypeNotFound(rootClass, fieldName, typeOfObjectContainingField);
			}
			return type;
		}
	}

	private static Class handleTypeNotFound(Class rootClass, String fieldName, Class typeOfObjectContainingField) {
		Class type = getFromFieldNameBasedMappings(fieldName, typeOfObjectContainingField);
		if (type != null) return type;
		throwErrorIfDesktop(rootClass, fieldName, typeOfObjectContainingField);
		// Reached only off desktop with Gdx.app set, because throwErrorIfDesktop throws in every
		// other case.
		return Object.class;
	}
	
	
	private static Class getFromFieldNameBasedMappings(String fieldName, Class typeOfObjectContainingField){
		ObjectMap<String, Class> innerMap = fieldNameBasedMappings.get(typeOfObjectContainingField);
		if (innerMap == null) return null;
		
		return innerMap.get(fieldName);
	}
	
	
	private static KeyValueType getFromFieldNameBasedKeyValueMappings(String fieldName, Class typeOfObjectContainingField){
		ObjectMap<String, KeyValueType> innerMap = fieldNameBasedKeyValueMappings.get(typeOfObjectContainingField);
		if (innerMap == null) return null;
		
		return innerMap.get(fieldName);
	}
	
	
	
	
	public static KeyValueType getKeyValueType(Class rootClass, String fieldName, Class typeOfObjectContainingField){
		synchronized (rootClasses){
			JsonTypeRegistrations reg = rootClasses.get(rootClass);
			if (reg == null) {
				reg = new JsonTypeRegistrations();
				rootClasses.put(rootClass, reg);
			}
			ObjectMap<String, KeyValueType> map = reg.keyValueTypeRegistrations.get(typeOfObjectContainingField);
			if (map == null) {
				return handleKeyValueNotFound(rootClass, fieldName, typeOfObjectContainingField, reg);
			}
			KeyValueType type = map.get(fieldName);
			if (type == null) {
				// Follows the same two-step fallback as getType, ending with this root's
				// defaultKeyValueResult.
				return handleKeyValueNotFound(rootClass, fieldName, typeOfObjectContainingField, reg);
			}
			
			return type;
		}
	}

	private static KeyValueType handleKeyValueNotFound(Class rootClass, String fieldName, Class typeOfObjectContainingField, JsonTypeRegistrations reg) {
		KeyValueType type = getFromFieldNameBasedKeyValueMappings(fieldName, typeOfObjectContainingField);
		if (type != null) return type;
		throwErrorIfDesktop(rootClass, fieldName, typeOfObjectContainingField);
		return reg.defaultKeyValueResult;
	}

	private static void throwErrorIfDesktop(Class rootClass, String fieldName, Class typeOfObjectContainingField) {
		// The message names the field, the owner class and the root class, printing "null root"
		// when rootClass is null.
		if (isDesktop()) throw new RuntimeException("field '" + fieldName + "' of type '" + typeOfObjectContainingField.getName() + "' has not been registered for class " + (rootClass == null ? "null root" : rootClass.getName()) + ". Call JsonTypeRegistrations.registerType(...)");
	}

	private static boolean isDesktop(){
		// Matches GdxUtils.isDesktop: a missing Gdx.app counts as desktop.
		return Gdx.app == null || Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.HeadlessDesktop; 
	}
	
	
	/**
	 * Immutable pair of key and value classes stored for map-typed fields.
	 */
	public static class KeyValueType {
		public final Class keyType, valueType;

		public KeyValueType(Class keyType, Class valueType) {
			this.keyType = keyType;
			this.valueType = valueType;
		}
	}
}
