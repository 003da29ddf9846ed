/*
 * Pairs a pooled ScribbleJson with AutoCloseable, so close() returns it to JsonSerializerPool.
 */
package com.solvetor.utils.gdxjson;

class JsonInstance implements AutoCloseable {
	final ScribbleJson json;
	
	JsonInstance(ScribbleJson json){
		this.json = json;
	}

	@Override
	public void close(){
		JsonSerializerPool.releaseInstance(this);
	}

}
