/*
 * Registers a Json serializer that stores a Date as its epoch-millisecond number and reads it
 * back, yielding null for a missing, empty or non-numeric value.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.solvetor.utils.string.StringUtils;

import java.util.Date;

class DateSerializer {
	static void addSerializer(Json json){
		
		json.setSerializer(Date.class, new Json.Serializer<Date>(){

			@Override
			public void write(Json json, Date object, Class knownType) {
				json.writeValue(object.getTime());
			}
			@Override
			public Date read(Json json, JsonValue jsonData, Class type) {
				if (jsonData == null) return null;
				// Empty text maps to null instead of failing in asLong.
				if (StringUtils.isNullOrEmpty(jsonData.asString())){ return null; }
				try {
					return new Date(jsonData.asLong());
				} catch (Exception ex){
					return null;
				}
			}
		});
		
	}
}
