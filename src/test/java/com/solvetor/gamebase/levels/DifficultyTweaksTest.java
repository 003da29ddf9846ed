/*
 * Sets up difficulty tweaks twice against a local backend. First there is no saved file, so the
 * server is asked and its reply ends up in the tweaks file. Then, as a release build, the saved
 * file is read and no request goes out. Level "7"'s tweak is then read and applied to a target
 * list.
 */
package com.solvetor.gamebase.levels;

import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.DifficultyTweak;
import com.solvetor.backendshared.responses.GetLevelTweaksResponse;
import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdxjson.JsonManager;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DifficultyTweaksTest {

    @Test
    public void fetchesTweaksFromTheServerAndKeepsThem() throws Exception {
        GameBaseTestSupport.start();
        // Deleting the file makes the first setUp ask the server.
        GameBaseTestSupport.local(DifficultyTweaks.TWEAKS_FILE_NAME).delete();
        HashMap<String, DifficultyTweak> tweaks = new HashMap<>();
        tweaks.put("7", new DifficultyTweak(2, new int[]{-2, 0, -3}));
        try (GameBaseTestSupport.Backend backend = new GameBaseTestSupport.Backend()) {
            backend.replies.put("/service/getleveltweaks", JsonManager.getString(new GetLevelTweaksResponse(tweaks), false));

            DifficultyTweaks.setUp(GameId.TEST_GAME, "en");
            String[] request = backend.next();
            assertEquals("/service/getleveltweaks", request[0]);
            assertEquals("TEST_GAME", request[1]);
            // The file is written in the background, so the test waits for it instead of checking
            // at once.
            assertTrue(GameBaseTestSupport.waitUntil(() -> GameBaseTestSupport.local(DifficultyTweaks.TWEAKS_FILE_NAME).exists()));

            // A release build with a fresh file reads it rather than asking the server again.
            GameBaseTestSupport.setting(CommonSettings.IS_RELEASE, true);
            DifficultyTweaks.setUp(GameId.TEST_GAME, "en");
            assertEquals(2, DifficultyTweaks.get().getDifficultyAdjustment("7"));
            int[] targets = {10, 20, 30};
            DifficultyTweaks.get().updateTargetScores("7", targets, 5);
            assertArrayEquals(new int[]{10, 20, 25}, targets);
            // Gives any late request 200 ms to arrive before the queue is checked for it.
            Thread.sleep(200);
            assertNull(backend.requests.poll());
        }
    }
}
