/*
 * Wraps an optional FacebookIntegration and makes every call on it tolerate its absence: with a
 * null integration, calls return false, null, an empty permission set or an error result instead
 * of throwing. The manager registers itself with the integration, so connection events flow from
 * the integration into connected, disconnected and connectionError, which log, start a user sync
 * on connect, and forward to the manager's own listeners. Access tokens pass through a filter of
 * tokens that checkCurrentToken has found invalid. The static helpers read the current user
 * through ScribbleGame and fetch the app's live permission list from the web service.
 */
package com.solvetor.gamebase.social.facebook;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.flowcontrol.ConnectionListener;
import com.solvetor.backendshared.responses.GetFacebookPermissionsResponse;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.WebserviceRequest;
import com.solvetor.gamebase.httpcomms.WebserviceResponse;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.social.facebook.api.CheckTokenResponse;
import com.solvetor.gamebase.social.facebook.api.FacebookApi;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.utils.Callback;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FacebookManager implements ConnectionListener
	{
	public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    public static final String PERMISSION_USER_FRIENDS = "user_friends";
    public static final String PERMISSION_EMAIL = "email";
    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";

    private final Array<ConnectionListener> connectionListeners = new Array<ConnectionListener>();
	private final FacebookIntegration integration;
	private final String appId;
	/**
	 * Token caches filled only by checkCurrentToken's async callback and never cleared;
	 * getAccessToken hides any token found here.
	 */
	private final HashSet<String> invalidTokens = new HashSet<String>();
	private final HashSet<String> validTokens = new HashSet<String>();

	/**
	 * A null integration is allowed and leaves the manager permanently unconnectable; otherwise
	 * the manager listens before asking for a token refresh, so any events the refresh raises
	 * reach the manager.
	 */
	public FacebookManager(FacebookIntegration integration, String facebookAppId)
		{
		this.appId = facebookAppId;
		this.integration = integration;

		
		if (integration != null)
			{
			integration.registerConnectionListener(this);
			integration.refreshAccessToken();
			}
		}
	
	public static boolean isTestUser()
		{
        // With no signed-in user there is nothing to match, so the answer is false.
        if(ScribbleGame.userManager.getMe() == null)
        	{
        	return false;
        	}
        
		HashSet<String> testUserIds = new HashSet<String>(Arrays.asList("100000000000001","100000000000002","100000000000003"));
		return testUserIds.contains(ScribbleGame.userManager.getMe().getFacebookId());
		}

    /**
     * The callback runs only when the response parses and reports no error; failures, cancellation
     * and error responses are only logged, so callers must not wait on the callback.
     */
    public static void DownloadAppPermissionsAsync(GameId gameId,
            final Callback<String[]> callback)
        {
        try
            {
            WebserviceRequest wsRequest = new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/getfacebookpermissions");
            wsRequest.addHeader("game-id", gameId.toString());
            wsRequest.doRequest(new WebserviceResponse()
                {
                @Override
                public void handleHttpResponse(Data data)
                    {
                    try
                        {
                        GetFacebookPermissionsResponse response = JsonManager.getObject(data.responseString, GetFacebookPermissionsResponse.class);
                        if (!response.wasError())
                            {
                            callback.callback(response.getLivePermissions());
                            }
                        }
                    catch (Exception ex)
                        {
                        // Parsing failures go through the same logging path as transport failures.
                        failed(ex);
                        }
                    }

                @Override
                public void failed(Throwable t)
                    {
                    Logger.log("FriendSelectorScrollPanel", "Get facebook permissions failed\r\n" + ErrorHandler.getStackTraceStr(t));
                    }

                @Override
                public void cancelled()
                    {
                    Logger.log("FriendSelectorScrollPanel", "Get facebook permissions cancelled");
                    }
                });
            }
        catch (Exception ex)
            {
            ErrorHandler.logError(ex, true);
            }
        }

    public void registerConnectionListener(ConnectionListener connectionListener)
        {
        connectionListeners.add(connectionListener);
        }

	public void unregisterConnectionListener(ConnectionListener connectionListener)
		{
		connectionListeners.removeValue(connectionListener, true);
		}

	public boolean canConnect()
		{
		return integration != null ? integration.canConnect() : false;
		}

	public boolean isConnected()
		{
		try
			{
			// Connected means an integration exists and it yields a token not marked invalid; any
			// exception from the integration counts as not connected.
			return integration != null && getAccessToken() != null;
			}
		catch (Exception ex)
			{
			return false;
			}
		}

	/**
	 * With no integration this returns without ever calling the listener. Otherwise the listener
	 * hears only the first event that follows, whichever of the three it is.
	 */
	public void connect(final ConnectionListener listener)
		{
		if(integration == null)
			{
			return;
			}
		
		// One-shot listener that removes itself after the first connection event
		registerConnectionListener(new ConnectionListener()
		{
			@Override
			public void connected(Object data)
			{
				unregisterConnectionListener(this);
				listener.connected(data);
			}

			@Override
			public void disconnected(Object data)
			{
				unregisterConnectionListener(this);
				listener.disconnected(data);
			}

			@Override
			public void connectionError(String errorMessage, Object errorData, Object data)
			{
				unregisterConnectionListener(this);
				listener.connectionError(errorMessage, errorData, data);
			}
		});

		connect();
		}

	public void connect()
		{
		if(integration == null)
			{
			return;
			}

		try
			{
			integration.connect();
			}
		catch (Exception ex)
			{
			ErrorHandler.logError(ex, true);
			}
		}

	@Override
	public void connected(Object data)
		{
		Logger.log("Facebook", "Connected");

		// The sync starts before any listener is told, so listeners run while it may still be in
		// progress.
		SyncManager.get().sync(null);
		
		// A copy, as the one-shot listeners of connect(listener) remove themselves while told,
		// which would skip the listener after them.
		for(ConnectionListener listener : new Array<ConnectionListener>(connectionListeners))
			{
			listener.connected(data);
			}
		}

	@Override
	public void disconnected(Object data)
		{
		Logger.log("Facebook", "disconnected");

		// Copied for the same self-removal reason as in connected().
		for(ConnectionListener listener : new Array<ConnectionListener>(connectionListeners))
			{
			listener.disconnected(data);
			}
		}

	@Override
	public void connectionError(String errorMessage, Object errorData, Object data)
		{
		Logger.log("Facebook", "Error " + errorMessage);

		for(ConnectionListener listener : new Array<ConnectionListener>(connectionListeners))
			{
			listener.connectionError(errorMessage, errorData, data);
			}
		}

	/**
	 * Yields null both with no integration and when the current token was marked invalid; a
	 * HashSet accepts a null lookup, so a null token passes through as null.
	 */
	public String getAccessToken()
		{
		String token = integration == null ? null : integration.getAccessToken();
		if(invalidTokens.contains(token))
			{
			return null;
			}
		return token;
		}

	/**
	 * Checks each distinct token at most once it has an answer: a token already in either cache
	 * returns at once. The token is read through the shared ScribbleGame.facebookManager, not this
	 * instance.
	 */
	public void checkCurrentToken()
		{
        final String checkToken = ScribbleGame.facebookManager.getAccessToken();
		if(invalidTokens.contains(checkToken))
			{
			return;
			}
		if(validTokens.contains(checkToken))
			{
			return;
			}

		FacebookApi.checkUserToken(appId, checkToken, new FacebookApi.CheckUserTokenResponseListener()
		{
			@Override
			public void processResponse(CheckTokenResponse data, Throwable t)
			{
			// A null response leaves the token unclassified, so the next call checks it again.
			if(data == null)
				{
				return;
				}
			
			// An empty access_token in the reply marks the token invalid, after which
			// getAccessToken returns null for it and isConnected turns false.
			if(StringUtils.isNullOrEmpty(data.access_token))
				{
				invalidTokens.add(checkToken);
				}
			else
				{
				validTokens.add(checkToken);
				}
			}
		});
		}

	public void requestPermissions(List<String> permissionsToRequest, boolean forPublishing, PermissionListener permissionListener)
		{
		if(integration != null)
			{
			integration.requestPermissions(permissionsToRequest, forPublishing, permissionListener);
			}
		else
			{
			// Without an integration the listener is answered at once with no permissions granted,
			// so a caller checking for a permission, as the friend selector does, takes its
			// failure path.
			permissionListener.permissionsCallback(new HashSet<String>());
			}
		}

	public void inviteFriends(String message, String title, GameRequestListener inviteListener, String toIds)
		{
		if(integration == null)
			{
			// The listener is optional; with no integration the error result carries no invited
			// ids.
			if(inviteListener != null)
				{
				inviteListener.completed(GameRequestListener.Result.ERROR, null, LanguageManager.getString("text-Unable_to_connect_to_Facebook"));
				}
			return;
			}

		integration.inviteFriends(message, title, inviteListener, toIds);
		}
	}
