/*
 * Connects the game's Facebook integration to the Facebook Android SDK for login, permission
 * requests and friend invites. The constructor registers this object for activity results and
 * creates one callback manager that both the login manager and the game request dialog report
 * through. onActivityResult passes each result into that manager, which runs either the login
 * callback or GameRequestCallback. Pending permission and request listeners are kept in fields, so
 * a newer request replaces the listener of an older one that has not yet completed.
 */
package com.solvetor.androidcore.facebook;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.social.facebook.FacebookIntegration;
import com.solvetor.gamebase.social.facebook.GameRequestListener;
import com.solvetor.gamebase.social.facebook.PermissionListener;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FacebookAndroid extends FacebookIntegration implements AndroidEventListener
{
	public static final String TAG = "FacebookAndroid";


	/**
	 * Shared by the login manager and the request dialog, so that one onActivityResult hand-off
	 * serves both.
	 */
	private final CallbackManager callbackManager;
	private final GameRequestDialog requestDialog;
	private final ScribbleAndroidApplication application;
	/**
	 * Set by requestPermissions and cleared after the next login outcome is reported.
	 */
	private PermissionListener permissionsListener;
	/**
	 * Replaced on every inviteFriends call and read by GameRequestCallback when the dialog
	 * finishes.
	 */
	private GameRequestListener requestListener;
	/**
	 * Limits the "Access token available" log line to once per instance in non-release builds.
	 */
	private boolean facebookTokenWrittenOut;

	public FacebookAndroid( ScribbleAndroidApplication application )
	{
		this.application = application;
		// Without this registration onActivityResult is never called, so no login or dialog
		// callback would run.
		application.addAndroidEventListener( this );
		
		// create the callback manager
		callbackManager = CallbackManager.Factory.create();
		
		// create the facebook game request dialog
		requestDialog = new GameRequestDialog(application);

		requestDialog.registerCallback(
				callbackManager, new GameRequestCallback()
				);
		
		// create the login callback
		FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
				
				@Override
				public void onSuccess(LoginResult result ) {

			  		// Connection listeners hear of the login before any pending permission
			  		// listener is answered.
			  		for ( int i = 0; i < connectionListeners.size; i++){
						connectionListeners.get(i).connected( result );
			  		}

			  		handlePermissionsCallback();
				}

				@Override
				public void onCancel() {
					
					for( int i = 0; i < connectionListeners.size; i++ )
						connectionListeners.get(i).disconnected(null);

					// A cancelled login still answers the permission listener with whatever the
					// current token already grants.
					handlePermissionsCallback();
				}
				
				@Override
				public void onError(FacebookException exception) {

					ErrorHandler.getStackTraceStr(exception);

					for( int i = 0; i < connectionListeners.size; i++ )
			  			connectionListeners.get(i).connectionError( exception.getLocalizedMessage(), null, exception );

					handlePermissionsCallback();
				}

				// Reports the current grants, or an empty set when there is no token. It then
				// clears the listener so that each request is answered at most once.
				private void handlePermissionsCallback()
				{
					if ( permissionsListener != null ){
						permissionsListener.permissionsCallback( getCurrentPermissions() );
						permissionsListener = null;
					}
				}
			};

		// register login callback
		LoginManager.getInstance().registerCallback( callbackManager, loginCallback );

	}
	
	@Override
	public void connect() 
	{
		// The outcome arrives later through the login callback, after onActivityResult forwards
		// the result.
		LoginManager.getInstance().logInWithReadPermissions(
				application,
				ScribbleGame.getGame().getFacebookPermissions()
		);
	}


	@Override
	public String getAccessToken()
	{
		if (!CommonSettings.isRelease() && AccessToken.getCurrentAccessToken() != null && !facebookTokenWrittenOut) {
			Logger.log("Facebook", "Access token available");
			facebookTokenWrittenOut = true;

		}
		// Returns null when no user is logged in.
		return AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getToken();
	}

	@Override
	public void refreshAccessToken()
	{
		AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
			@Override
			public void OnTokenRefreshed(AccessToken accessToken) {

				Logger.log("refreshAccessToken", "OnTokenRefreshed");
			}

			@Override
			public void OnTokenRefreshFailed(FacebookException exception) {
				Logger.log("refreshAccessToken", "OnTokenRefreshFailed");
			}
		});
	}

	

	private Set<String> getCurrentPermissions(){
		
		if(AccessToken.getCurrentAccessToken() != null)
			return AccessToken.getCurrentAccessToken().getPermissions();
		else
			return new HashSet<String>();
	}

	@Override
	public void requestPermissions(	List<String> requestedPermissionList, boolean isPublishPermissions, PermissionListener permissionsListener)
	{
		// When the check against current grants passes, the listener is answered at once and no
		// login flow starts.
		if( StringUtils.isSubsetOf( requestedPermissionList, getCurrentPermissions())){
			permissionsListener.permissionsCallback( getCurrentPermissions() ); 
			return;
		}
		
		// Stored before login begins so that the login callback can answer it.
		this.permissionsListener = permissionsListener;
		if( isPublishPermissions )
			LoginManager.getInstance().logInWithPublishPermissions( application, requestedPermissionList );
		else
			LoginManager.getInstance().logInWithReadPermissions( application, requestedPermissionList );
	}
	
	@Override
	public void inviteFriends(final String message, final String title, final GameRequestListener requestListener, final String to) {

		this.requestListener = requestListener;
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setTitle(title);
		builder.setMessage(message);

		// Splits on commas and trims the spaces around them, so "a, b ,c" becomes the recipients
		// a, b and c.
		if( !StringUtils.isNullOrEmpty(to) )
			builder.setRecipients( Arrays.asList(to.split("\\s*,\\s*")) );

		GameRequestContent content = builder.build();
		requestDialog.show(content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Passes every result to the callback manager, which ignores request codes that belong to
		// neither login nor the dialog.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean canConnect() {
		// Connecting is always offered on Android.
		return true;
	}


	/**
	 * Turns the request dialog's outcome into a GameRequestListener result for the listener stored
	 * by inviteFriends.
	 */
	private class GameRequestCallback implements FacebookCallback<GameRequestDialog.Result> {
		
		public void onSuccess(GameRequestDialog.Result result) 
		{
			Logger.log(TAG, "GameRequestDialog onSuccess");
			
			HashSet<String> set = new HashSet<String>(result.getRequestRecipients());
			// A completed dialog with zero recipients is reported as CANCELED with an empty set,
			// not as SENT.
			if( set.size() > 0 )
				requestListener.completed(GameRequestListener.Result.SENT, set, null);
			else
				requestListener.completed(GameRequestListener.Result.CANCELED, set, null);
		}

		public void onCancel() {

			Logger.log(TAG, "GameRequestDialog onCancel");
			// A cancel passes null recipients, whereas a success with no recipients passes an
			// empty set.
			requestListener.completed(GameRequestListener.Result.CANCELED, null, null);
		}

		public void onError(FacebookException error) {

			Logger.log(TAG, "GameRequestDialog onError");
			requestListener.completed(GameRequestListener.Result.ERROR, null, error.getLocalizedMessage());
		}
	}
	
	
}
