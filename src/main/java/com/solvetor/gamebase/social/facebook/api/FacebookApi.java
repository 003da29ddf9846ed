/*
 * Static helpers that send asynchronous GET requests to the Facebook Graph API and parse the JSON
 * reply with JsonManager. Each method puts the token in the query string and reports back through
 * a listener. Success delivers a parsed object, a failure or parse error delivers a Throwable, and
 * cancellation delivers nulls. The two abstract listener classes fix the callback signature for
 * the user and token-check requests. The invitable-friends request reuses the generic
 * ASyncCompletionListener and passes its result as one untyped object.
 */
package com.solvetor.gamebase.social.facebook.api;

import com.badlogic.gdx.Net;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.httpcomms.HttpRequest;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.string.StringUtils;

public class FacebookApi {
	public static final String GRAPH_API_URL = "https://graph.facebook.com/";

	public static void getMyUser(String accessToken, final UserResponseListener responseListener) {
		// A null token is sent as an empty parameter rather than skipping the request, and the
		// reply comes back through the same listener path.
		if (accessToken == null) {
			accessToken = "";
		}
		String url = GRAPH_API_URL + "me?access_token=" + StringUtils.encodeUrl(accessToken) + "&fields=" + StringUtils.encodeUrl("email,name,first_name,last_name,token_for_business,gender,locale,timezone,friends");
		HttpRequest.doGetASync(url, new Net.HttpResponseListener() {
			@Override public void handleHttpResponse(Net.HttpResponse httpResponse) {
				UserResponse response;
				try {
					response = JsonManager.getObject(httpResponse.getResultAsString(), UserResponse.class);
					responseListener.processResponse(response, null);
				} catch (Exception e) {
					failed(e);
				}
			}

			@Override public void failed(Throwable t) {
				responseListener.processResponse(null, t);
			}

			// Cancellation is signalled by both arguments being null, which a listener must tell
			// apart from an error.
			@Override public void cancelled() {
				responseListener.processResponse(null, null);
			}
		});
	}

	public static void checkUserToken(String appId, String accessToken, final CheckUserTokenResponseListener responseListener) {
		// Without a token no request is made, and the listener gets an empty CheckTokenResponse
		// with no error, on the calling thread.
		if (StringUtils.isNullOrEmpty(accessToken)) {
			responseListener.processResponse(new CheckTokenResponse(), null);
			return;
		}
		String url = GRAPH_API_URL + "oauth/access_token_info?client_id=" + StringUtils.encodeUrl(appId) + "&access_token=" + StringUtils.encodeUrl(accessToken);
		HttpRequest.doGetASync(url, new Net.HttpResponseListener() {
			@Override public void handleHttpResponse(Net.HttpResponse httpResponse) {
				CheckTokenResponse response;
				try {
					response = JsonManager.getObject(httpResponse.getResultAsString(), CheckTokenResponse.class);
					responseListener.processResponse(response, null);
				} catch (Exception e) {
					failed(e);
				}
			}

			@Override public void failed(Throwable t) {
				responseListener.processResponse(null, t);
			}

			@Override public void cancelled() {
				responseListener.processResponse(null, null);
			}
		});
	}

	public static abstract class UserResponseListener {
		public abstract void processResponse(UserResponse response, Throwable t);
	}

	public static abstract class CheckUserTokenResponseListener {
		public abstract void processResponse(CheckTokenResponse response, Throwable t);
	}

	public static void getInvitableFriends(final String accessToken, final ASyncCompletionListener listener) {
		String url = GRAPH_API_URL + "me/invitable_friends?limit=100000&access_token=" + accessToken;
		HttpRequest.doGetASync(url, new Net.HttpResponseListener() {
			@Override public void handleHttpResponse(Net.HttpResponse httpResponse) {
				String response = httpResponse.getResultAsString();
				InvitableUserResponse invitableUserResponse = null;
				try {
					invitableUserResponse = JsonManager.getObject(response, InvitableUserResponse.class);
				} catch (Exception e) {
					failed(e);
					return;
				}
				// The single result is an InvitableUserResponse on success, a Throwable on
				// failure, or null on cancellation, so the listener must check its type.
				listener.completed(invitableUserResponse);
			}

			@Override public void failed(Throwable t) {
				listener.completed(t);
			}

			@Override public void cancelled() {
				listener.completed(null);
			}
		});
	}
}
