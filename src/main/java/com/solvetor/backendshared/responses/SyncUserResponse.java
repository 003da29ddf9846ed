/*
 * A user sync reply that holds the user and a libGDX Array of friends alongside BaseResponse's
 * error fields. Both are null after the no-argument constructor.
 */
package com.solvetor.backendshared.responses;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.objects.users.UserGift;

public class SyncUserResponse extends BaseResponse
{
    private User user;

    private Array<User> friends;

    /* ---------------------------------------- Constructors -------------------------------------------- */

    public SyncUserResponse()
    {

    }

    /**
     * Stores the user and friends references as given, with no copy, so the getters hand back the
     * caller's own objects.
     */
    public SyncUserResponse(User user, Array<User> friends, Array<UserGift> userGifts)
    {
        this();

        this.user = user;
        this.friends = friends;
    }

    /* ---------------------------------------- Getters ------------------------------------------------- */

    public Array<User> getFriends()
    {
        return friends;
    }

    public User getUser()
    {
        return user;
    }
}
