/*
 * Parses a JSON permissions reply into permission and status pairs and can reduce them to the
 * names whose status is "live".
 */
package com.solvetor.backendshared.responses;

import com.badlogic.gdx.utils.Array;
import com.solvetor.utils.gdxjson.JsonManager;

import java.io.Serializable;

public class GetFacebookPermissionsResponse extends BaseResponse implements Serializable
{
    private PermissionDetail[] data;

    public static GetFacebookPermissionsResponse Create(String responseText)
    {
        return JsonManager.getObject(responseText, GetFacebookPermissionsResponse.class);
    }

    public PermissionDetail[] getData()
    {
        return data;
    }

    /**
     * Walks data in order and keeps each entry whose status equals "live" exactly, so [email/live,
     * friends/declined] gives ["email"]. The Array is built with String.class so that toArray
     * returns a String[].
     */
    public String[] getLivePermissions()
    {
        Array<String> result = new Array<String>(String.class);

        for (PermissionDetail perm : data)
        {
            if (perm.status.equals("live"))
            {
                result.add(perm.permission);
            }
        }

        return result.toArray();
    }

    public static class PermissionDetail implements Serializable
    {
        private String permission;
        private String status;
    }
}
