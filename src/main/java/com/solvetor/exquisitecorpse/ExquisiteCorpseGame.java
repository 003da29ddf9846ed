/*
 * Sets up the drawing game on top of ScribbleGame and sends launch requests (extend a drawing,
 * show a merged drawing, recover an account) to the right screen once loading has finished. The
 * two-argument constructor stores one id. loadingComplete reads that id after it has set up error
 * dialogs, local data, the language and a first sync. The static AfterLoad helpers re-post
 * themselves on the render thread until loading is complete, so they can be called at any time.
 * Account recovery asks for confirmation, switches the user id, and waits for any running sync to
 * finish before it starts a new one.
 */
package com.solvetor.exquisitecorpse;

import com.badlogic.gdx.Gdx;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.exquisitecorpse.controls.ShowAdvertsDialog;
import com.solvetor.exquisitecorpse.data.BackupLinks;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.exquisitecorpse.screens.MenuScreen;
import com.solvetor.exquisitecorpse.screens.PictureGalleryScreen;
import com.solvetor.gamebase.controls.dialogs.ConfirmationDialogBuilder;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.controls.dialogs.GameRatingDialogBuilder;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.gamebase.users.UserManager;
import com.solvetor.utils.Callback;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.string.StringUtils;

public class ExquisiteCorpseGame extends ScribbleGame
{
    public static final int SECS_BETWEEN_INTERSTITIAL_ADS = 120;

    /**
     * Chooses what the game opens after loading; NONE leaves every id null, so loadingComplete
     * falls through to the menu.
     */
    public enum LaunchAction
    {
        NONE, EXTEND_DRAWING, SHOW_MERGED_DRAWING, ACCOUNT_RECOVERY
    }

    /**
     * These are set only by the two-argument constructor, so at most one of the three is non-null;
     * loadingComplete checks the extend id before the merged id.
     */
    private String extendDrawingId;
    private String mergedDrawingId;
    private String accountRecoveryId;

    public ExquisiteCorpseGame()
    {
        super(GameId.EXQUISITE_CORPSE,
                new UserManager<ECUser>(ECUser.class),
                null,
                null,
                null,
                new ECGameSettings(),
                null,
                null,
                null);
    }

    public ExquisiteCorpseGame(LaunchAction action, String id)
    {
        this();

        if (action == LaunchAction.EXTEND_DRAWING)
        {
            extendDrawingId = id;
        }
        else if (action == LaunchAction.SHOW_MERGED_DRAWING)
        {
            mergedDrawingId = id;
        }
        else if (action == LaunchAction.ACCOUNT_RECOVERY)
        {
            accountRecoveryId = id;
        }
    }

    /**
     * The cast is unchecked; it matches the UserManager of ECUser that the constructor passes to
     * super.
     */
    public static UserManager<ECUser> getUserManager()
    {
        return (UserManager<ECUser>) userManager;
    }

    public static void extendGameAfterLoad(final String drawingId)
    {
        // A null or empty id returns at once, so nothing is posted.
        if (StringUtils.isNullOrEmpty(drawingId)) return;

        GdxUtils.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // Until loading finishes, the runnable posts the same call again, checking on each
                // posted run instead of blocking the render thread; after that it moves the
                // current ContainerScreen to the extend-drawing screen without a fade.
                if (! getGame().isLoadingComplete())
                {
                    extendGameAfterLoad(drawingId);
                } else
                {
                    ((ContainerScreen)getGame().getScreen()).transitionToScreenNoFade(DrawScreen.extendDrawing(drawingId));
                }
            }
        });
    }

    public static void showMergedImageAfterLoad(final String galleryId)
    {
        if (StringUtils.isNullOrEmpty(galleryId)) return;

        GdxUtils.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // This uses the same re-posting check as extendGameAfterLoad and ends on the
                // gallery screen for the given id.
                if (! getGame().isLoadingComplete())
                {
                    showMergedImageAfterLoad(galleryId);
                } else
                {
                    ((ContainerScreen)getGame().getScreen()).transitionToScreenNoFade(new PictureGalleryScreen(galleryId));
                }
            }
        });
    }

    public static void restoreAccountAfterLoad(final String restoreCode)
    {
        if (StringUtils.isNullOrEmpty(restoreCode)) return;

        GdxUtils.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // This uses the same re-posting check, then runs the restore flow once loading is
                // complete.
                if (! getGame().isLoadingComplete())
                {
                    restoreAccountAfterLoad(restoreCode);
                } else
                {
                    handleAccountRestore(restoreCode);
                }
            }
        });
    }

    /**
     * Turns the restore code into a user id and, when that id differs from the current user, asks
     * for confirmation before taking it over.
     */
    private static void handleAccountRestore(String restoreCode)
    {
        String userIdToRestore = BackupLinks.getUserIdFromRestoreCode(restoreCode);

        // When BackupLinks cannot map the code it returns null; the user sees an error and the
        // account is left unchanged.
        if (userIdToRestore == null)
        {
            ErrorDialog.showError(null, LanguageManager.getString("Invalid_Restore_Link"));
            return;
        }

        final ECUser me = getUserManager().getMe();

        // Restoring the account already in use does nothing, so no dialog appears.
        if (me.getId().equals(userIdToRestore)) return;

        Callback<Boolean> clickCallback = new Callback<Boolean>()
        {
            @Override
            public void callback(Boolean result)
            {
                // Only the tick answer changes the id; the new sync is delayed until no other
                // sync, such as the one loadingComplete starts, is still running.
                if (result)
                {
                    me.setId(userIdToRestore);
                    syncWhenCurrentSyncFinishes();

                }
            }
        };

        new ConfirmationDialogBuilder((ContainerScreen) getGame().getScreen(), Fonts.DIALOG_DISPLAY_TEXT, ECAssets.get().dialog, clickCallback)
                .setMessage(LanguageManager.getString("Restore_dialog_text"))
                .setIcon(ECAssets.get().questionMarkIcon)
                .setIconLayout(IconDialog.IconLayout.TOP)
                .setWidth(0.9f)
                .setTickButtonTexture(ECAssets.get().tickButton)
                .setCrossButtonTexture(ECAssets.get().crossButton)
                .build();
    }

    /**
     * Posts itself again on each run while SyncManager reports a sync in progress, then starts
     * exactly one sync with a null callback.
     */
    private static void syncWhenCurrentSyncFinishes()
    {
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                if (SyncManager.get().isSyncInProgress())
                {
                    syncWhenCurrentSyncFinishes();
                }
                else
                {
                    SyncManager.get().sync(null);
                }
            }
        });
    }

    /**
     * Builds the rating dialog over the current screen from localised strings and this game's
     * fonts and textures.
     */
    public static void showGameRatingDialog()
    {
        new GameRatingDialogBuilder()
                .setParent((ContainerScreen) getGame().getScreen())
                .setTitle(LanguageManager.getString("Rate-Me!"))
                .setTitleFontSettings(Fonts.RATE_ME_TITLE)
                .setNinPatchTexture(ECAssets.get().dialog)
                .setMessage(LanguageManager.getString("Ratings-dialog"))
                .setMessageFontSettings(Fonts.DIALOG_DISPLAY_TEXT)
                .setButtonTexture(ECAssets.get().blueButton)
                .setRateButtonImage(ECAssets.get().rateMeIconNoBorder)
                .setCloseButton(ECAssets.get().crossButton)
                .setEmailButtonImage(ECAssets.get().emailIcon)
                .build();
    }

    @Override
    protected BaseAssets getAssets()
    {
        return new ECAssets();
    }

    @Override
    public void loadingStarted()
    {

    }

    /**
     * The order matters: error dialogs are initialised before anything can report a failure,
     * LocalData is created, English is set as the default language, and a sync is started before
     * any launch action is handled.
     */
    @Override
    public void loadingComplete()
    {
        ErrorDialog.initialise(ECAssets.get().dialog, ECAssets.get().errorIcon, Fonts.ERROR_TITLE, Fonts.DIALOG_DISPLAY_TEXT);
        LocalData.get();

        //Set the initial default language. This can be overridden by the user.
        LanguageManager.setLanguage("en");

        SyncManager.get().sync(null);

        // Recovery goes through the posting helper instead of running inline, so the screen
        // transition below is requested first.
        if (accountRecoveryId != null)
        {
            restoreAccountAfterLoad(accountRecoveryId);
        }

        // An extend id wins over a merged id, and with neither the menu opens; unlike the static
        // helpers, these transitions use the fading variant.
        if (! StringUtils.isNullOrEmpty(extendDrawingId))
        {
            ((ContainerScreen)getScreen()).transitionToScreen(DrawScreen.extendDrawing(extendDrawingId));
        } else if (! StringUtils.isNullOrEmpty(mergedDrawingId))
        {
            ((ContainerScreen)getScreen()).transitionToScreen(new PictureGalleryScreen(mergedDrawingId));
        } else
        {
            ((ContainerScreen)getScreen()).transitionToScreen(new MenuScreen(this));
        }
    }

    @Override
    public String getDisplayName()
    {
        return "Let's Draw!";
    }

    @Override
    public boolean usesNotifications()
    {
        return true;
    }

    @Override
    public String getDefaultAppEngineUrl()
    {
        return "https://backend.example/";
    }

    @Override
    public CharSequence getDynamicLink()
    {
        return null;
    }

    public static void showAdvert()
    {
        // No advert is shown until ShowAdvertsDialog reports it has been shown; after that the
        // request goes to the game's advert manager.
        if (! ShowAdvertsDialog.hasBeenShown()) return;

        ScribbleGame.getGame().getAdvertsManager().showAdvert();
    }
}
