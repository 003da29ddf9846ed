/*
 * Base libGDX Game that wires up the shared services. The constructor publishes the user manager,
 * settings, social, analytics, currency and achievement objects as static fields and registers the
 * user manager for global updates. create sets the global assets and shows a LoadingScreen, and
 * afterLoadingComplete notifies the listeners registered with addListener. The lifecycle overrides
 * save user data, drop the GL cache, and forward pause, resume and resize to the adverts manager
 * when one exists. Subclasses supply the assets, display name, dynamic link and loading hooks.
 */
package com.solvetor.gamebase.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.gamebase.achievements.AchievementManager;
import com.solvetor.gamebase.adverts.AdvertsManager;
import com.solvetor.gamebase.currency.AppCurrency;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.LoadingScreen;
import com.solvetor.gamebase.settings.ClientSettings;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.settings.GameSettings;
import com.solvetor.gamebase.social.InvitationBase;
import com.solvetor.gamebase.social.facebook.FacebookIntegration;
import com.solvetor.gamebase.social.facebook.FacebookManager;
import com.solvetor.gamebase.social.googleplus.GooglePlusIntegration;
import com.solvetor.gamebase.sound.MusicPlayer;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.gamebase.users.UserManager;
import com.solvetor.utils.analytics.Analytics;
import com.solvetor.utils.analytics.AnalyticsManager;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * The main game class.
 */
public abstract class ScribbleGame extends Game
{
    private static final String TAG = "ScribbleGame";
    public static UserManager<? extends User> userManager;
    public static GameSettings   settings;
    public static MusicPlayer    musicPlayer;
    public static String         gameName;
    public static FacebookManager facebookManager;
    public static InvitationBase socialManager;
    public static GooglePlusIntegration googlePlusIntegration;
    public static AnalyticsManager analyticsManager;
    public static AppCurrency appCurrency;
    public static AchievementManager achievementManager;

    /**
     * The last constructed instance, returned by getGame.
     */
    protected static ScribbleGame game;
    private static GameId gameId;

    /**
     * Updatables registered globally; the constructor adds the user manager here.
     */
    private final Array<Updatable> globalUpdateListeners;
    private final Array<GameListener> listeners;

    private AdvertsManager advertsManager;
    /**
     * Set through setLoadingComplete. isLoadingComplete also requires that the current screen is
     * not a LoadingScreen.
     */
    private boolean loadingComplete;
    /**
     * The last applied size, starting at 0 by 0, which resize compares against to skip repeated
     * sizes.
     */
    private int oldScreenWidth;
    private int oldScreenHeight;

    public ScribbleGame(GameId gameId, UserManager<? extends User> userManager, FacebookIntegration facebookIntegration,
        String appLinkUrl, GooglePlusIntegration googlePlusIntegration, GameSettings settings, Analytics[] analyticsToUse,
        InvitationBase socialManager, AchievementManager achievementManager)
    {
        this.oldScreenHeight = 0;
        this.oldScreenWidth = 0;
        this.globalUpdateListeners = new Array<Updatable>();
        this.listeners = new Array<GameListener>();

        ScribbleGame.game = this;
        ScribbleGame.gameId = gameId;
        ScribbleGame.gameName = gameId.toString();
        ScribbleGame.userManager = userManager;
        ScribbleGame.settings = settings;
        ScribbleGame.socialManager = socialManager;
        // facebookManager is built only when appLinkUrl is non-null. Otherwise the static keeps
        // its earlier value, which is null on first construction, and SyncManager receives that
        // value.
        if (appLinkUrl != null)
        {
            ScribbleGame.facebookManager = new FacebookManager(facebookIntegration, appLinkUrl);
        }
        ScribbleGame.googlePlusIntegration = googlePlusIntegration;
        ScribbleGame.analyticsManager = new AnalyticsManager(analyticsToUse);
        // Always non-Amazon with the core key "coin", so balances use only the "coin" inventory
        // item.
        ScribbleGame.appCurrency = new AppCurrency(false, userManager, "coin");
        ScribbleGame.achievementManager = achievementManager;
        musicPlayer = new MusicPlayer(this);
        // This runs after facebookManager is assigned above, so SyncManager gets this
        // construction's manager when one was built.
        SyncManager.initialise(ScribbleGame.facebookManager, userManager);
        registerGlobalUpdatable(userManager);

        // Platform code must construct GwtHelper and DeviceSpecific before the game; these checks
        // run after the static fields above are assigned.
        if (GwtHelper.get() == null)
        {
            throw new RuntimeException("A GwtHelper instance must be created before an instance of ScribbleGame");
        }
        if (DeviceSpecific.get() == null)
        {
            throw new RuntimeException("A DeviceSpecific instance must be created before an instance of ScribbleGame");
        }
    }

    public static GameId getGameId()
    {
        return gameId;
    }

    public static ScribbleGame getGame()
    {
        return game;
    }

    public boolean isLoadingComplete()
    {
        // If the flag is true while a LoadingScreen is still shown, this returns false.
        return loadingComplete && !(getGame().getScreen() instanceof LoadingScreen);
    }

    public void setLoadingComplete(boolean loadingComplete)
    {
        this.loadingComplete = loadingComplete;
    }

    public AdvertsManager getAdvertsManager()
    {
        // Created lazily with 0 on first request. Until it is fetched or set, resume, pause and
        // resize skip the adverts calls.
        if (advertsManager == null)
        {
            advertsManager = new AdvertsManager(this, 0);
        }
        return advertsManager;
    }

    public void setAdvertsManager(AdvertsManager mgr)
    {
        advertsManager = mgr;
    }

    public Array<Updatable> getGlobalUpdateListeners()
    {
        return globalUpdateListeners;
    }

    public void registerGlobalUpdatable(Updatable listener)
    {
        globalUpdateListeners.add(listener);
    }

    @SuppressWarnings("unused")
    public void unregisterGlobalUpdatable(Updatable listener)
    {
        // true compares by identity, so only this exact object is removed.
        globalUpdateListeners.removeValue(listener, true);
    }

    public final void afterLoadingComplete()
    {
        // Listeners are notified in registration order. This is separate from the abstract
        // loadingComplete that subclasses implement.
        for (GameListener listener : listeners)
        {
            listener.loadingComplete();
        }
    }

    public void LoadClientSettings()
    {
        // ClientSettings is constructed for the effects of its constructor; the instance is not
        // kept.
        new ClientSettings();
    }

    /**
     * Called once all generic loading has been completed. Can be used to load up any game specific resources.
     */
    public abstract void loadingComplete();

    public abstract void loadingStarted();

    public abstract CharSequence getDynamicLink();

    public abstract boolean usesNotifications();

    public abstract String getDisplayName();

    public void addListener(GameListener listener)
    {
        listeners.add(listener);
    }

    @SuppressWarnings("unused")
    public void removeListener(GameListener listener)
    {
        listeners.removeValue(listener, true);
    }

    @Override
    public void resume()
    {
        super.resume();
        if (advertsManager != null ) advertsManager.resume();
    }

    @Override
    public void pause()
    {
        // Pending user data is saved before the GL cache can be discarded.
        userManager.saveInNeeded();
        // The GL cache is kept only on desktop builds that are not release builds; in every other
        // case it is disposed on pause.
        if (!GdxUtils.isDesktop() || CommonSettings.isRelease())
        {
            GlCache.dispose();
        }
        super.pause();
        if (advertsManager != null ) advertsManager.pause();
    }

    @Override
    public void dispose()
    {
        userManager.saveInNeeded();
        GlCache.dispose();
        super.dispose();
    }

    @Override
    public void resize(int width, int height)
    {
        // In non-release builds a repeated size returns early, so resize(800,600) twice runs the
        // body once. In release builds every call clears GlCache, updates the BaseScreen sizes and
        // forwards the resize.
        if (width == oldScreenWidth && height == oldScreenHeight && !CommonSettings.isRelease())
        {
            return;
        }
        oldScreenWidth = width;
        oldScreenHeight = height;
        GlCache.dispose();
        BaseScreen.setScreenSizes(width, height);
        super.resize(width, height);
        if (advertsManager != null ) advertsManager.resized(width, height);
    }

    public void pauseGame(boolean isPaused)
    {
        Logger.log(TAG, "Setting pause state " + isPaused);
        ((BaseScreen) getScreen()).preventUpdates(isPaused);
        // Pausing also pauses the music, and unpausing plays it again.
        if (isPaused)
        {
            musicPlayer.pause();
        }
        else
        {
            musicPlayer.play();
        }
    }

    @Override
    public void create()
    {
        // Global assets are registered before the LoadingScreen is constructed and shown.
        BaseAssets.setGlobalAssets(getAssets());
        setScreen(new LoadingScreen(this));
    }

    public List<String> getFacebookPermissions()
    {
        // Default permissions requested; subclasses may override this to ask for more.
        return Arrays.asList("public_profile", "email");
    }

    @SuppressWarnings("unused")
    public void pauseScreen()
    {
        // Only BaseScreen screens are paused; any other screen is left as it is.
        if (getScreen() instanceof BaseScreen)
        {
            ((BaseScreen) getScreen()).pauseScreen();
        }
    }

    @SuppressWarnings("unused")
    public void resumeScreen()
    {
        // Mirrors pauseScreen: screens that are not BaseScreen are ignored.
        if (getScreen() instanceof BaseScreen)
        {
            ((BaseScreen) getScreen()).resumeScreen();
        }
    }

    protected abstract BaseAssets getAssets();

    public String getDefaultAppEngineUrl()
    {
        return("https://backend.example/");
    }
}
