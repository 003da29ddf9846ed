/*
 * Abstract bridge to a platform's Facebook support: subclasses supply connecting, token access and
 * refresh, permission requests and friend invites, while the base class keeps the list of
 * connection listeners that subclasses can reach through the protected array.
 */
package com.solvetor.gamebase.social.facebook;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.flowcontrol.ConnectionListener;

import java.util.List;

public abstract class FacebookIntegration
	{
	protected final Array<ConnectionListener> connectionListeners  = new Array<ConnectionListener>();

	public void registerConnectionListener(ConnectionListener connectionListener)
		{
		connectionListeners.add(connectionListener);
		}
	
	public void unregisterConnectionListener(ConnectionListener connectionListener)
		{
		// Removal matches by identity, so the exact instance that was registered must be passed;
		// an equal but different object stays registered.
		connectionListeners.removeValue(connectionListener, true);
		}

	public abstract boolean canConnect();

	public abstract void connect();

	public abstract String getAccessToken();

	public abstract void refreshAccessToken();

	public abstract void requestPermissions(List<String> permissionsToRequest, boolean forPublishing, PermissionListener permissionListener);

	public abstract void inviteFriends(String message, String title, GameRequestListener inviteListener, String toListId);
	}
