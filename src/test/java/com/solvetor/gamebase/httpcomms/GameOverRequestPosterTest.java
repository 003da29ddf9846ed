/*
 * Sends one game-over report through a local backend and decodes what arrived: the path, the game
 * id and a JSON GameOverRequest whose score and purchase counts must match the arguments.
 */
package com.solvetor.gamebase.httpcomms;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.requests.GameOverRequest;
import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdxjson.JsonManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameOverRequestPosterTest {

    @Test
    public void postsTheFinishedGameToTheServer() throws Exception {
        GameBaseTestSupport.start();
        GameBaseTestSupport.setting(CommonSettings.IS_RELEASE, true);
        try (GameBaseTestSupport.Backend backend = new GameBaseTestSupport.Backend()) {
            // The two "hint" entries arrive as a single key counted 2.
            GameOverRequestPoster.sendToServer(GameId.TEST_GAME, "user-1", 60, "board", 120, 5, 0, 0, false, 3, true,
                    new Array<>(new String[]{"hint", "hint"}));

            // The request holds the path at index 0, the game id at 1 and the JSON body at 2, as
            // the asserts read them.
            String[] request = backend.next();
            assertEquals("/service/gameover", request[0]);
            assertEquals("TEST_GAME", request[1]);
            GameOverRequest sent = JsonManager.getObject(request[2], GameOverRequest.class);
            assertEquals(GameId.TEST_GAME, sent.getGameId());
            assertEquals(120, sent.getScore());
            assertEquals(2, sent.getGamePurchases().get("hint", 0));
        }
    }
}
