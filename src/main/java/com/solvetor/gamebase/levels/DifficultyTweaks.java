/*
 * Keeps a table of difficulty tweaks for each level, cached in a local file and refreshed from a
 * web service. The constructor run by setUp first loads the cached response. It then asks for a
 * new one when there is none, when it is more than a day old, or when the build is not a release.
 * A successful reply replaces the copy in memory and is written back to the same file. get may
 * only be called after setUp, and getTweaks, updateTargetScores and getDifficultyAdjustment look
 * up a level's entry by its id string, leaving things unchanged when there is no entry.
 */
package com.solvetor.gamebase.levels;

import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.DifficultyTweak;
import com.solvetor.backendshared.requests.BaseRequest;
import com.solvetor.backendshared.responses.GetLevelTweaksResponse;
import com.solvetor.gamebase.httpcomms.WebserviceRequest;
import com.solvetor.gamebase.httpcomms.WebserviceResponse;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

public class DifficultyTweaks {

    private static final String TAG = "DifficultyTweaks";
    public static final String TWEAKS_FILE_NAME = "data/tweaks.dat";

    private final String languageCode;
    private final GameId gameId;
    /** Single instance */
    private static DifficultyTweaks instance;

    /** The locally cached difficulty levels */
    private GetLevelTweaksResponse difficultyTweaks;

    private DifficultyTweaks(GameId gameId, String languageCode) {
        this.gameId = gameId;
        this.languageCode = languageCode;

        loadFromFile();
        // 24*60*60*1000L is 86,400,000 ms, so a cache stamped at time T is refreshed once T plus
        // one day is earlier than now; the long suffix keeps the product in long arithmetic.
        if (difficultyTweaks == null || difficultyTweaks.getUpdateTime()+ 24* 60* 60*1000L < TimeUtils.millis() || !CommonSettings.isRelease()) {
            downloadDifficultyUpdates();
        }
    }

    /** Set up the singleton */
    public static void setUp(GameId gameId, String languageCode) {
        // Calling setUp again builds a fresh instance, which reloads the file and may download
        // again.
        instance = new DifficultyTweaks(gameId, languageCode);
    }

    /** Singleton getter */
    public static DifficultyTweaks get() {
        if (instance == null)
            throw new IllegalStateException("setUp must be called on DifficultyTweaks before calling get.");
        return instance;
    }

    /** Load the saved data */
    private void loadFromFile() {
        byte[] bytes = GwtHelper.get().loadBytesFromFile(TWEAKS_FILE_NAME);
        if (bytes != null && bytes.length > 0) {
            try {
                // A parse failure is printed and leaves difficultyTweaks unchanged, so on first
                // load it stays null and the constructor goes on to download.
                GetLevelTweaksResponse temp = JsonManager.getObject(bytes, GetLevelTweaksResponse.class);
                if (temp != null)
                    difficultyTweaks = temp;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Download level difficulty updates. */
    private void downloadDifficultyUpdates() {
        BaseRequest req = new BaseRequest();
        req.setData("lang", languageCode);

        try {
            WebserviceRequest wr = new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/getleveltweaks", req);
            wr.addHeader("game-id", gameId.toString());
            wr.doRequest(new WebserviceResponse() {
                @Override
                public void handleHttpResponse(Data data) {
                    try {
                        GetLevelTweaksResponse response = JsonManager.getObject(data.responseString, GetLevelTweaksResponse.class);
                        // Error replies are dropped without touching the cache.
                        if (!response.wasError())
                            handleResponse(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(Throwable t) {
                    Logger.log(TAG, "Download failed\r\n" + ErrorHandler.getStackTraceStr(t));
                }

                @Override
                public void cancelled() {
                    Logger.log(TAG, "Download cancelled");
                }
            });
        } catch (Exception ex) {
            ErrorHandler.logError(ex, true);
        }
    }

    /** Handle the response - update the local store. */
    private void handleResponse(GetLevelTweaksResponse response) {
        difficultyTweaks = response;

        // With encryption on, the JSON text goes through SecurityUtils.encryptDecrypt before
        // saving; otherwise its plain bytes are stored.
        String str = JsonManager.getString(response, !CommonSettings.useEncryption());
        byte[] toSave = CommonSettings.useEncryption() ? SecurityUtils.encryptDecrypt(str) : StringUtils.getBytes(str);

        GwtHelper.get().saveBytesToFile(TWEAKS_FILE_NAME, toSave);
    }

    /** Get the update time */
    public long getUpdateTime() {
        // With nothing cached this returns 1 rather than a stored time.
        if (difficultyTweaks == null)
            return 1;
        return difficultyTweaks.getUpdateTime();
    }

    /** Get the strength of the tweak for the level id. */
    public DifficultyTweak getTweaks(String levelId) {
        if (difficultyTweaks == null || difficultyTweaks.difficultyTweaks == null)
            return null;
        return difficultyTweaks.difficultyTweaks.get(levelId);
    }

    /**
     * Adjusts starTargets in place, starting from a previous target of numberObstaclesToAvoid.
     * Each target gains its tweak adjustment times numberObstaclesToAvoid, and if it is not above
     * the previous target it is raised to the previous target plus numberObstaclesToAvoid. Example
     * with targets {10, 20, 30}, 5 obstacles and adjustments 1, -3, 0: 10+5=15; 20-15=5 is not
     * above 15, so it becomes 20; 30 stays, giving {15, 20, 30}. Without a tweak the array is left
     * as it was.
     */
    public void updateTargetScores(String levelId, int[] starTargets, int numberObstaclesToAvoid) {
        DifficultyTweak tweaks = getTweaks(levelId);
        if (tweaks == null)
            return;

        int previousScoreTarget = numberObstaclesToAvoid;
        for (int i=0;i< starTargets.length; i++) {
            int target = starTargets[i];
            target += tweaks.getTargetScoreAdjustment(i)*numberObstaclesToAvoid;

            if (target <= previousScoreTarget) {
                target = previousScoreTarget + numberObstaclesToAvoid;
            }

            starTargets[i] = target;
            previousScoreTarget = target;
        }
    }

    public int getDifficultyAdjustment(String levelId) {
        DifficultyTweak dt = getTweaks(levelId);
        if (dt == null)
            return 0;

        return dt.getDifficultyAdjustment();
    }
}
