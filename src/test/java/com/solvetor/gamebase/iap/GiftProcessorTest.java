/*
 * Checks that a referral gift is paid only once. It is handled twice, then the same gift is added
 * again and handled once more. One gift with status 1 is left on the user, and the balance is
 * exactly the 25 coins the processor was built with.
 */
package com.solvetor.gamebase.iap;

import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.objects.users.UserGift;
import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.game.ScribbleGame;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GiftProcessorTest {

    @Test
    public void grantsAReceivedGiftOnce() throws Exception {
        GameBaseTestSupport.start();
        User me = ScribbleGame.userManager.getMe();
        me.addGift(new UserGift(UserGift.GIFT_GAME_REFERRAL, "friend-1"));
        GiftProcessor gifts = new GiftProcessor(25);

        gifts.handleGifts(me);
        gifts.handleGifts(me);
        // the same referral again, unconsumed, as a later sync brings it back
        me.addGift(new UserGift(UserGift.GIFT_GAME_REFERRAL, "friend-1"));
        gifts.handleGifts(me);

        assertEquals(25, ScribbleGame.appCurrency.getCurrentBalance());
        assertEquals(1, me.getUserGifts().size);
        assertEquals(1, me.getUserGifts().get(0).status);
    }
}
