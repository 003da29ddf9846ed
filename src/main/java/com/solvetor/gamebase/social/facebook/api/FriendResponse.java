package com.solvetor.gamebase.social.facebook.api;

import java.io.Serializable;

/** The friends field of the user: the friends who also use the app. */
public class FriendResponse implements Serializable {
	public FriendData[] data;

	public static class FriendData {
		public String id;
	}
}
