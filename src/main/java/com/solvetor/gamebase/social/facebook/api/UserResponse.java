/*
 * JSON-mapped Graph API user record, including an optional error object.
 */
package com.solvetor.gamebase.social.facebook.api;

import java.io.Serializable;

public class UserResponse implements Serializable {
	public String id, name, first_name, last_name, gender, locale, email, token_for_business, deviceId;
	public int timezone;
	public String referrer;
	public ErrorResponse error;
	public FriendResponse friends;

	/**
	 * Returns true only for an error whose type is OAuthException.
	 */
	public boolean isInvalidAccessToken() {
		return error != null && error.type.equals("OAuthException");
	}
}
