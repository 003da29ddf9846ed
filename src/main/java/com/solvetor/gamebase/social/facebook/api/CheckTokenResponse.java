package com.solvetor.gamebase.social.facebook.api;

import java.io.Serializable;

/** The reply of oauth/access_token_info. An empty access_token means the token is not valid. */
public class CheckTokenResponse implements Serializable {
	public String access_token;
}
