/*
 * Checks how users travel between client and server. A user wrapped in a SyncUserRequest and
 * written as JSON reads back as the same subclass with its fields, whether the JSON is plain or
 * passed through SecurityUtils.encryptDecrypt. Merging keeps the higher order status whichever
 * side holds it. A signature not made with the key's private half fails RSA verification.
 */
package com.solvetor.backendshared;

import com.solvetor.backendshared.games.GamesConstants;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.backendshared.objects.users.OrderStatus;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.backendshared.requests.SyncUserRequest;
import com.solvetor.gwtunsafehelper.security.RsaSecurity;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.security.SecurityUtils;
import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class UserTransferTest {

    @Test
    public void userTravelsAsJsonWithItsClassPlainOrXored() {
        ECUser user = new ECUser();
        user.setId("user-1");
        user.setInventoryItem("coins", 12);
        String json = JsonManager.getString(new SyncUserRequest(GameId.EXQUISITE_CORPSE, user), false);

        User plain = JsonManager.getObject(json, SyncUserRequest.class).getUser();
        // The JSON is passed through encryptDecrypt once and still parses to the same user, so
        // getObject accepts the xored form as well as plain text.
        User xored = JsonManager.getObject(SecurityUtils.encryptDecrypt(json), SyncUserRequest.class).getUser();

        for (User read : new User[]{plain, xored}) {
            // assertSame on the class proves the JSON kept the concrete ECUser type rather than
            // reading a plain User.
            assertSame(ECUser.class, read.getClass());
            assertEquals("user-1", read.getId());
            assertEquals(12, read.getInventoryItemInt("coins", 0));
        }
    }

    @Test
    public void mergeOnlyMovesAnOrderStatusUp() {
        ECUser processed = userWithOrder(OrderStatus.PROCESSED);
        ECUser created = userWithOrder(OrderStatus.CREATED);

        // Merging in both directions shows the result does not depend on which user receives it:
        // CREATED moves up to PROCESSED, and PROCESSED stays PROCESSED against CREATED.
        created.merge(userWithOrder(OrderStatus.PROCESSED));
        processed.merge(userWithOrder(OrderStatus.CREATED));

        assertEquals(OrderStatus.PROCESSED, created.getOrder("order-1").status);
        assertEquals(OrderStatus.PROCESSED, processed.getOrder("order-1").status);
    }

    private static ECUser userWithOrder(OrderStatus status) {
        ECUser user = new ECUser();
        Order order = new Order("order-1", "play", "coins-10", 1, PurchaseType.MONEY);
        order.status = status;
        user.addOrder(order);
        return user;
    }

    @Test
    public void signatureThatDoesNotVerifyIsRefused() {
        String signature = Base64.getEncoder().encodeToString(new byte[256]);
        // verify must return false for the key built from GARDEN_PARTY_RSA_KEY, not accept the
        // fixed zero signature.
        assertFalse(RsaSecurity.verify(RsaSecurity.generatePublicKey(GamesConstants.GARDEN_PARTY_RSA_KEY),
                "{\"orderId\":\"order-1\"}", signature));
    }
}
