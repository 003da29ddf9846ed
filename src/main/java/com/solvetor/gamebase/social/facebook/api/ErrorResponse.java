package com.solvetor.gamebase.social.facebook.api;

import java.io.Serializable;

/** The error object of a Graph API reply; type is e.g. "OAuthException". */
public class ErrorResponse implements Serializable {
	public String type;
}
