/*
 * A response holding one User in a public field on top of BaseResponse's error fields; the
 * no-argument constructor leaves user null.
 */
package com.solvetor.backendshared.responses;

import com.solvetor.backendshared.objects.users.User;

public class GetUserResponse extends BaseResponse
{
    public User user;

    /* ----------------------------------------- Constructors ------------------------------------------ */

    public GetUserResponse()
    {
        super();
    }

    public GetUserResponse(User user)
    {
        super();

        this.user = user;
    }
}
