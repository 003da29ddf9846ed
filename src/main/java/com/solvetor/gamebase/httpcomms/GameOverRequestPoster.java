package com.solvetor.gamebase.httpcomms;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.requests.GameOverRequest;
import com.solvetor.backendshared.responses.BaseResponse;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

public class GameOverRequestPoster {
    /**
     * Sends an 'end of game stats' post to the backend.
     *
     * @param gameId        The game you are playing. E.g. GameId.Anagram
     * @param inGameUserId  The user Id you are currently signed into the game with. The game is looking after game ServerIds and passing them in as an arg. E.g. 1adf-235f-454d-ffba
     * @param duration      Time in seconds that elapsed while the user was playing the game (used for stats)
     * @param gameData      Any game information string containing the game result (board raw data or levelResult raw data etc)
     * @param score         The score achieved by the user
     * @param bonus         A bonus score achieved by the user in the game if applicable. Can be 0
     * @param penalty       A penalty score given to the user if applicable. Can be 0 if not applicable
     * @param extraGameInfo Any extra game information you want to pass along. For example on a Teddy Quest levelResult result, we might
     *                      want to pass along "efficiency" as a value.
     * @param minutePlayed  The total amount of time the user has played (in minutes).
     * @param isWin         Whether the game can be attributed to a win.
     * @param purchaseIds   Any purchase Ids that need decrementing (e.g. hints purchased).
     */
    public static void sendToServer(final GameId gameId, final String inGameUserId, long duration, final String gameData, int score, int bonus, int penalty, int extraGameInfo, boolean sharedDevice,
                                    final int minutePlayed, final boolean isWin, final Array<String> purchaseIds) {

        // Nothing is sent for empty game data, in non-release builds, or when allWordsValid() is
        // set.
        if (StringUtils.isNullOrEmpty(gameData)) {
            return;
        }
        if (!CommonSettings.isRelease()) {
            return;
        }
        if (CommonSettings.allWordsValid()) {
            return;
        }

        // All request fields are fixed here; only purchases are added afterwards.
        final GameOverRequest request = new GameOverRequest(gameId, inGameUserId, duration, gameData, score, bonus, penalty, extraGameInfo, sharedDevice, minutePlayed, isWin);


        // A null list means no purchases. Each entry is added with count 1, once per entry,
        // including duplicates.
        if (purchaseIds != null) {
            for (String purchase : purchaseIds) {
                request.addPurchase(purchase, 1);
            }
        }

        try {
            WebserviceRequest webserviceRequest = new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/gameover", request);
            // The game id is sent as a header as well as in the request body.
            webserviceRequest.addHeader("game-id", gameId.toString());
            webserviceRequest.doRequest(new WebserviceResponse() {
                @Override
                public void handleHttpResponse(Data httpResponse) {
                    // The HTTP status code is not checked. Server-side errors are detected by a
                    // non-empty exception class in the JSON body.
                    if (httpResponse.responseString != null) {
                        try {
                            final BaseResponse baseResponse = JsonManager.getObject(httpResponse.responseString, BaseResponse.class);
                            if (!StringUtils.isNullOrEmpty(baseResponse.getExceptionClass())) {
                                Logger.log("GameOverRequest Error", baseResponse.getExceptionClass() + "\r\n" + baseResponse.getErrorMessage() + "\r\n" + baseResponse.getStackTrace());
                            }
                        } catch (Exception ex) {
                            // A body that cannot be parsed is logged through the same path as a
                            // transport failure.
                            failed(ex);
                        }
                    }
                    Logger.log("GameOverRequest", "response received");
                }

                @Override
                public void failed(Throwable tx) {
                    Logger.log("GameOverRequest", "failed", tx);
                }

                @Override
                public void cancelled() {
                    Logger.log("GameOverRequest", "cancelled");
                }
            });
        } catch (Exception ex) {
            // Errors while building or sending the request are printed and swallowed. This is
            // fire-and-forget, and the caller never learns the outcome.
            ex.printStackTrace();
        }
    }
}
