/*
 * Holds the parsed invitable-friends reply: each entry's id, name and picture URL, nested as the
 * JSON nests them.
 */
package com.solvetor.gamebase.social.facebook.api;

import java.io.Serializable;

/** The reply of me/invitable_friends. */
public class InvitableUserResponse implements Serializable {
	public InvitableUserData[] data;

	/** Sorted by name, as the friend selector lists them. */
	public static class InvitableUserData implements Comparable<InvitableUserData> {
		public String id, name;
		public Picture picture;

		@Override
		public int compareTo(InvitableUserData other) {
			// A null name compares as an empty string, so unnamed users sort before every named
			// one instead of throwing.
			String a = name == null ? "" : name, b = other.name == null ? "" : other.name;
			return a.compareToIgnoreCase(b);
		}
	}

	public static class Picture {
		public PictureData data;
	}

	public static class PictureData {
		public String url;
	}
}
