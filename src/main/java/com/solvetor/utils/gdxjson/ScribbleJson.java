/*
 * Extends libGDX Json with a root-class slot that JsonSerializerPool sets on each borrow and the
 * map serializers read to query JsonTypeRegistrations.
 */
package com.solvetor.utils.gdxjson;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

class ScribbleJson extends Json {
	private Class rootClass;
	
	public ScribbleJson(JsonWriter.OutputType outputType){
		super(outputType);
	}
	
	public Class getRootClass(){
		return rootClass;
	}
	
	public void setRootClass(Class rootClass){
		this.rootClass = rootClass;
	}
}
