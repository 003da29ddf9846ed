/*
 * Callbacks for connect, disconnect and error events, each carrying a connection identifier.
 */
package com.solvetor.backendshared.flowcontrol;

public interface ConnectionListener
{
	void connected(Object connectId);
	void disconnected(Object connectId);
	void connectionError(String errorMessage, Object connectId, Object errorObject);
}
