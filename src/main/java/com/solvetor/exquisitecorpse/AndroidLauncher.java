/*
 * Starts the Android game. onCreate logs the intent's extras, picks one launch action from its
 * parameters, builds ExquisiteCorpseGame with it and hosts the game view in a RelativeLayout. It
 * then registers an AdMob interstitial provider and logs the signing certificate's SHA-256
 * fingerprint. Intents that reach an already running activity start a sync and pass drawing or
 * recovery ids to static ExquisiteCorpseGame methods. Referral URLs can pass a parent drawing id
 * the same way, and onDestroy forces LocalData to save before the base teardown.
 */
package com.solvetor.exquisitecorpse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.solvetor.androidcore.AndroidUtils;
import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.androidcore.adproviders.AndroidAdMobAdProvider;
import com.solvetor.androidcore.facebook.AndroidSetup;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.gamebase.adverts.AdvertsManager;
import com.solvetor.gamebase.game.GameListener;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.url.UrlUtils;

import java.util.List;
import java.util.Map;

public class AndroidLauncher extends ScribbleAndroidApplication implements GameListener
{
    private static final String TAG = "AndroidLauncher";

    /* ------------------------------------------- Overrides ----------------------------------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Extras are logged before any of them are read, so the log shows what the launching
        // intent carried.
        showExtras(getIntent());
        new LetsDrawAndroidSpecific();

        AndroidApplicationConfiguration config = AndroidSetup.getDefaultConfiguration();

        String showMergedImageDrawingId = getShowMergedImageId(getIntent());

        ExquisiteCorpseGame.LaunchAction action = ExquisiteCorpseGame.LaunchAction.NONE;
        String actionDetail = null;

        String extendDrawingId = getParameterFromIntent(getIntent(), "parent");
        String accountRecoveryId = getParameterFromIntent(getIntent(), "rid");

        // Precedence is parent, then a drawing-finished notification id, then rid. An intent
        // holding both parent=7 and rid=x launches EXTEND_DRAWING for 7 and ignores x; with none
        // of them, action stays NONE and actionDetail stays null.
        if (extendDrawingId != null)
        {
            action = ExquisiteCorpseGame.LaunchAction.EXTEND_DRAWING;
            actionDetail = extendDrawingId;
        }
        else if (showMergedImageDrawingId != null)
        {
            action = ExquisiteCorpseGame.LaunchAction.SHOW_MERGED_DRAWING;
            actionDetail = showMergedImageDrawingId;
        }
        else if (accountRecoveryId != null)
        {
            action = ExquisiteCorpseGame.LaunchAction.ACCOUNT_RECOVERY;
            actionDetail = accountRecoveryId;
        }

        final ExquisiteCorpseGame game = new ExquisiteCorpseGame(action, actionDetail);
        game.addListener(this);

        View gameView = initializeForView(game, config);

        // layout is inherited from ScribbleAndroidApplication and is set here to a RelativeLayout
        // whose first child is the game view.
        layout = new RelativeLayout(this);
        layout.addView(gameView);

        setContentView(layout);

        // Runs after the game is constructed and its view initialized, because setUpAdverts hands
        // ScribbleGame.getGame() to the AdvertsManager.
        setUpAdverts();

        try
        {
            // Any failure while reading the signing certificate fingerprint is swallowed so that
            // startup carries on; the value is only logged.
            Logger.log(TAG, "SHA256: " + AndroidUtils.getCertificateSHA256Fingerprint(this));
        }
        catch (Exception e)
        {
            // continue
        }
    }

    /* ------------------------------------------- Internals ------------------------------------------------ */

    private void setUpAdverts()
    {
        Logger.log("IsDebug", Boolean.toString(isDebug()));

        AdvertsManager manager = new AdvertsManager(ScribbleGame.getGame(), ExquisiteCorpseGame.SECS_BETWEEN_INTERSTITIAL_ADS);

        // isDebug chooses between two ad unit ids, one for debug builds and one for release
        // builds.
        String id = isDebug() ? "ca-app-pub-3940256099942544/1033173712" : "ca-app-pub-0000000000000000/0000000000";

        AndroidAdMobAdProvider interstitial = new AndroidAdMobAdProvider(this,
                                                                         id,
                                                                         null,
                                                                         12);

        manager.addInterstitialProvider(interstitial);
    }

    private void showExtras(Intent intent)
    {
        // Logs each extra as "key: value", writing null for a null value; a null intent or missing
        // extras produce one summary line instead.
        if (intent == null)
        {
            Logger.log(TAG, "Has no intent");
        }
        else
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                for (String key : extras.keySet())
                {
                    Object value = extras.get(key);
                    if (value != null)
                    {
                        Logger.log(TAG, key + ": " + value.toString());
                    }
                    else
                    {
                        Logger.log(TAG, key + ": null");
                    }
                }
            }
            else
            {
                Logger.log(TAG, "Has no extras");
            }
        }
    }

    /* ----------------------------------- Extend Image From URL ---------------------------------------- */

    /*
        Called when the app is already running and receives a new intent (e.g. a push notification is opened).
        If the app was not running at the time, onCreate handles the intent instead.
     */
    @Override
    protected void onNewIntent(Intent intent) // called when the app is already running on a phone
    {
        super.onNewIntent(intent);

        // A sync starts on every new intent before the intent is examined, whatever it holds.
        SyncManager.get().sync(null);

        showExtras(intent);

        String parentDrawingId = getParameterFromIntent(intent, "parent");
        // Unlike onCreate, parent returns early here. Without parent, both rid and a
        // drawing-finished id can act on the same intent: the account restore is passed on first,
        // then the merged drawing.
        if (parentDrawingId != null)
        {
            ExquisiteCorpseGame.extendGameAfterLoad(parentDrawingId);
            return;
        }
        else
        {
            String restoreCode = getParameterFromIntent(intent, "rid");
            if (restoreCode != null)
            {
                ExquisiteCorpseGame.restoreAccountAfterLoad(restoreCode);
            }
        }

        String drawingIdToShow = getShowMergedImageId(intent);
        if (drawingIdToShow != null)
        {
            ExquisiteCorpseGame.showMergedImageAfterLoad(drawingIdToShow);
        }
    }

    private String getShowMergedImageId(Intent intent)
    {
        if (intent == null)
        {
            return null;
        }

        Bundle extras = intent.getExtras();

        if (extras == null)
        {
            return null;
        }

        String type = extras.getString("type");

        // The constant-first equals also covers a missing type. For example, type=drawing-finished
        // with id=42 gives "42", while type=other or no type gives null.
        if ("drawing-finished".equals(type))
        {
            return extras.getString("id");
        }
        else
        {
            return null;
        }
    }

    @Override
    protected void processReferralUrl(String referralUrl)
    {
        // The utm_content value is itself split as a query string, and only its first parent value
        // is used; a missing or empty list at either level does nothing.
        Map<String, java.util.List<String>> params = UrlUtils.splitQuery(referralUrl);

        List<String> contentList = params.get("utm_content");

        if (contentList != null && contentList.size() != 0)
        {
            Map<String, java.util.List<String>> urlParams = UrlUtils.splitQuery(contentList.get(0));

            java.util.List<String> parentDrawingIdList = urlParams.get("parent");

            if (parentDrawingIdList != null && parentDrawingIdList.size() != 0)
            {
                String parentDrawingId = parentDrawingIdList.get(0);

                ExquisiteCorpseGame.extendGameAfterLoad(parentDrawingId);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Saving is forced before teardown, and any exception is ignored so that super.onDestroy
        // still runs.
        try
        {
            LocalData.get().forceSave();
        }
        catch (Exception e)
        {
            // continue
        }

        super.onDestroy();
    }

    /* ----------------------------------------- Game Listener Implementation ------------------------------ */

    @Override
    public void loadingComplete()
    {

    }

}
