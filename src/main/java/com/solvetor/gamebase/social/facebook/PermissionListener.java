/*
 * Callback that receives a set of permission names as strings.
 */
package com.solvetor.gamebase.social.facebook;

import java.util.Set;

public interface PermissionListener {
	void permissionsCallback(Set<String> permissions);
}
