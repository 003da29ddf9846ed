/*
 * Launches the game from cold on a simulated phone and checks that it reaches the menu with the
 * user synced. The menu screen and its "Start a New Drawing" control must be showing. The test
 * server's log must hold a successful syncuser POST that mentions the current user's id, and that
 * user must be an ECUser.
 */
package com.solvetor.exquisitecorpse;

import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.screens.MenuScreen;
import com.solvetor.gamebase.game.ScribbleGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Device, and
     * close() shuts it after that test.
     */
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    @Test
    public void coldStartReachesTheMenuWithTheUserSynced() {
        device.launch(Device.launchIntent(null));

        assertTrue(device.screen() instanceof MenuScreen);
        assertNotNull(device.find("Start a New Drawing"));
        String userId = ScribbleGame.userManager.getMe().getId();
        // The user id is the assertion message, so a failure names the id that no served syncuser
        // line contained.
        assertTrue(userId, Device.server().served().stream()
                .anyMatch(s -> s.startsWith("POST /service/syncuser -> 200") && s.contains(userId)));
        assertTrue(ScribbleGame.userManager.getMe() instanceof ECUser);
    }
}
