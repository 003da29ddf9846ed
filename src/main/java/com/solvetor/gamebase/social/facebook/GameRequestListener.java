/*
 * Callback reporting a game request's outcome, recipient user ids and request id.
 */
package com.solvetor.gamebase.social.facebook;

import java.util.HashSet;

public interface GameRequestListener {
	enum Result {NONE, CANCELED, ERROR, SENT}
	void completed(Result result, HashSet<String> userIds, String requestId);
}
