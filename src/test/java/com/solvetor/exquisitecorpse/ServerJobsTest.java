/*
 * Plays the game's server jobs from launch through the Play rule. Each test checks three things:
 * the server's log of served requests, counted from a Play.mark(); the game's state, read from
 * LocalData, the current user or private fields through Play.field; and the intents the game
 * started. Drawings and users are put on the server beforehand with serverDrawing and serverUser.
 * An "intent -" step makes the running game handle a new intent, and the syncs that follow are
 * counted in the log.
 */
package com.solvetor.exquisitecorpse;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.exquisitecorpse.controls.DrawingListItem;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.exquisitecorpse.screens.PictureGalleryScreen;
import com.solvetor.gamebase.adverts.AdvertsManager;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.utils.string.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The jobs that use the game's server, each played from the start through AndroidLauncher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerJobsTest {
    /**
     * After each test, Play's after() closes the game and clears LocalData, so every test starts
     * from a fresh install.
     */
    @Rule
    public final Play play = new Play();

    @Test
    public void sharingADrawingUploadsItOnceAndSharesItsLink() {
        // Tutorials are hidden before the first screen that would show one, so the taps below are
        // not blocked by tutorial pages.
        play.launch(null).closeHowItWorks().hideTutorials().tap("Start a New Drawing").tap("Let's Draw!");
        // The drag draws one stroke so there is something to share. Each answer is then tapped by
        // its shown text.
        play.step("drag 60 920 660 920").tap("Share Your Drawing").tap("Show me adverts");
        // The mark is taken before the final answer, so only the upload that this answer starts is
        // counted.
        int mark = Play.mark();
        play.tap("That's OK, I'm done");

        // This run's only drawing is the first local image id.
        String id = LocalData.get().getImageIds().first();
        // Exactly one stored-image response names the id, so the upload happened once.
        assertEquals(1, Play.served(mark, "image-upload -> 200 BaseResponse ok, stored image " + id).size());
        assertTrue(Play.me().isUploaded(id));
        List<String> texts = play.sharedTexts();
        assertEquals(1, texts.size());
        // The shared text must end with a newline and then the ?parent= link to the uploaded
        // drawing.
        assertTrue(texts.get(0), texts.get(0).endsWith("\n" + Play.link(id)));

        // Sharing again must not upload again, and the same text is shared.
        mark = Play.mark();
        play.tap("Share Your Drawing");
        assertEquals(0, Play.served(mark, "image-upload").size());
        assertEquals(texts, play.sharedTexts());
        // The second share asks nothing more, so the game stays on DrawScreen.
        assertTrue(play.device.screen() instanceof DrawScreen);
    }

    @Test
    public void aLinkOrAnInstallReferrerOpensTheDrawingToExtend() {
        String parent = Play.serverDrawing(3);
        int mark = Play.mark();
        // A cold start from the link must open the parent to extend, and fetch the parent exactly
        // once.
        play.launch(Play.link(parent));
        assertExtends(parent);
        assertEquals(1, Play.served(mark, "get-image -> 200 DrawingResponse image " + parent).size());

        DrawScreen first = (DrawScreen) play.device.screen();
        // The same link sent to the running game must build a new DrawScreen, not reuse the first
        // one.
        play.step("intent " + Play.link(parent));
        assertTrue(play.device.screen() != first);
        assertExtends(parent);

        String other = Play.serverDrawing(2);
        // The game is closed first, so the referrer is read by a fresh start.
        play.device.close();
        // The referrer is set as a system property only around this launch. The finally clause
        // clears it even if the launch fails, so later launches do not see it.
        System.setProperty("installReferrer", "utm_source=share&utm_content=parent=" + other);
        try {
            play.launch(null);
        } finally {
            System.clearProperty("installReferrer");
        }
        assertExtends(other);
    }

    private void assertExtends(String parent) {
        // drawingSettings is a private field of DrawScreen and is read by reflection.
        DrawScreen screen = (DrawScreen) play.device.screen();
        DrawingSettings settings = (DrawingSettings) Play.field(screen, "drawingSettings");
        assertEquals(parent, settings.getParentImageId());
        // Two frames pass first, so the canvas can load the parent's pixmaps before they are
        // checked.
        play.device.phone.frames(2);
        assertNotNull(Play.field(Play.field(screen, "drawCanvas"), "parentPixmaps"));
    }

    @Test
    public void uploadingTheLastPartCompletesThePictureAndShowsIt() {
        // With a count of 2 and one part already on the server, the player's upload is the last
        // part.
        String parent = Play.serverDrawing(2);
        play.launch(null).closeHowItWorks().hideTutorials().step("intent " + Play.link(parent));
        play.step("drag 60 500 660 500").tap("Share Your Drawing").tap("Show me adverts").tap("That's OK, I'm done");

        // The picture id is the parent's id, then "&", then the new part's id.
        String picture = parent + "&" + LocalData.get().getImageIds().first();
        PictureGalleryScreen gallery = (PictureGalleryScreen) play.device.screen();
        // The libgdx contains(value, false) compares with equals, not identity.
        assertTrue(Play.me().getCompletedImages(null).contains(picture, false));
        Array<?> pictures = (Array<?>) Play.field(gallery, "imagePixmaps");
        // The gallery page shown must be the picture just completed.
        assertEquals(picture, Play.field(pictures.get(gallery.getCurrentPageIndex()), "imageId"));
    }

    @Test
    public void syncsBringWhatTheServerHoldsForTheUserToTheMenuAndGallery() {
        // The mark is taken before launch, so it also counts the launch's own sync.
        int start = Play.mark();
        play.launch(null).closeHowItWorks();
        // The first launch syncs once, and the server stores this user as new.
        assertEquals(1, Play.served(start, "syncuser -> 200 SyncUserResponse user " + Play.me().getId() + " (ECUser, stored new)").size());

        // The same player's other device has uploaded a part, one the server has since lost, and finished a picture.
        String a = Play.serverDrawing(2), b = Play.serverDrawing(2, a), part = Play.serverDrawing(3), lost = StringUtils.getUniqueId();
        // The same id as this player, as another device of theirs would send it.
        ECUser elsewhere = new ECUser();
        elsewhere.setId(Play.me().getId());
        elsewhere.setImageUploaded(part);
        // lost was never uploaded, so fetching it must return "not found".
        elsewhere.setImageUploaded(lost);
        elsewhere.addCompletedImage(a + "&" + b);
        Play.serverUser(elsewhere);
        int mark = Play.mark();
        play.step("intent -");
        // Each "intent -" causes exactly one sync.
        assertEquals(1, Play.served(mark, "syncuser").size());
        // The first visible DrawingListItem is part, so lost is not listed.
        assertEquals(part, ((DrawingListItem) play.control("DrawingListItem")).getImageId());
        assertEquals(1, Play.served(mark, "get-image -> 200 DrawingResponse image " + part).size());

        // The lost part is dropped from the menu for good: the next sync does not bring it back.
        play.step("intent -");
        // Counted from the start, the 404 for lost happens only once, so the second sync does not
        // ask for it again.
        assertEquals(1, Play.served(start, "get-image -> 404 errorCode 1002 (not found) image " + lost).size());
        assertEquals(part, ((DrawingListItem) play.control("DrawingListItem")).getImageId());
        // galleryButton is a private field of the menu screen, tapped directly so no coordinates
        // are needed.
        play.device.tap((BaseControl) Play.field(play.device.screen(), "galleryButton"));
        play.device.await();
        assertEquals(a + "&" + b, Play.field(play.control("GalleryItem"), "mergedImageId"));
    }

    @Test
    public void theGalleryShowsZoomsSwipesSharesAndDeletesPictures() {
        play.launch(null).closeHowItWorks();
        play.device.tap((BaseControl) Play.field(play.device.screen(), "galleryButton"));
        play.device.await();
        // Before any picture is synced, the gallery shows its empty message.
        assertNotNull(play.device.find(LanguageManager.getString("No_gallery_items_message")));

        String a = Play.serverDrawing(2), b = Play.serverDrawing(2, a), c = Play.serverDrawing(2), d = Play.serverDrawing(2, c);
        // Two finished pictures, a&b and c&d, are synced for this player.
        ECUser sameUser = new ECUser();
        sameUser.setId(Play.me().getId());
        sameUser.addCompletedImage(a + "&" + b);
        sameUser.addCompletedImage(c + "&" + d);
        Play.serverUser(sameUser);
        // The intent syncs the two pictures, and back returns to the menu.
        play.step("intent -").step("key back").step("wait");
        play.device.tap((BaseControl) Play.field(play.device.screen(), "galleryButton"));
        play.device.await();
        play.step("tap 120 264").step("wait");

        PictureGalleryScreen gallery = (PictureGalleryScreen) play.device.screen();
        Array<?> pictures = (Array<?>) Play.field(gallery, "imagePixmaps");
        // c&d is the page shown first.
        assertEquals(c + "&" + d, Play.field(pictures.get(gallery.getCurrentPageIndex()), "imageId"));
        play.step("tap 360 640");
        // A tap on the picture switches the gallery to full screen.
        assertEquals(true, Play.field(gallery, "showFullScreen"));
        // Swiping left moves to the other picture, a&b.
        play.step("drag 600 640 100 640").step("wait");
        assertEquals(a + "&" + b, Play.field(pictures.get(gallery.getCurrentPageIndex()), "imageId"));

        play.step("tap 665 53").step("wait");
        // The first started intent is the chooser, and its EXTRA_INTENT holds the share.
        Intent share = play.device.startedIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solvetor.exquisitecorpse.fileprovider/images/image.png", png.toString());
        assertEquals("image/png", share.getType());
        // The shared PNG must have been written to the cache directory before sharing.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/image.png").length() > 0);

        // The overview scrolls, so the device reports its controls off by the scroll; they are tapped where shown.
        play.step("tap 53 53").step("wait").step("press 120 264 800").step("tap 360 72").step("wait").step("tap 226 766").step("wait");
        // The completed set, joined with no separator, equals a&b only when exactly that one
        // picture is left, so c&d was deleted.
        assertEquals(a + "&" + b, String.join("", Play.me().getCompletedImages(new HashSet<>())));
        assertEquals(a + "&" + b, Play.field(play.control("GalleryItem"), "mergedImageId"));
    }

    @Test
    public void advertsShowOnceAnsweredAtMostEveryTwoMinutes() {
        // With tutorials hidden and two minutes passed, an advert is due before any question has
        // been answered.
        play.launch(null).closeHowItWorks().hideTutorials();
        twoMinutesPass();
        visitGallery();
        // Visiting the gallery does not show the due advert, because the advert question has not
        // been answered yet.
        assertEquals(0, advertsShown());

        // Once answered, the share goes on to the upload, which shows the advert that is due; not again within two minutes.
        play.tap("Start a New Drawing").tap("Let's Draw!").tap("Share Your Drawing").tap("I'd like to pay");
        // Answering leads to the upload, which shows the advert that is due.
        assertEquals(1, advertsShown());
        play.step("key back").step("wait");
        visitGallery();
        // Within two minutes, a second gallery visit shows no advert.
        assertEquals(1, advertsShown());
        twoMinutesPass();
        visitGallery();
        // Once two more minutes pass, the next visit shows a second advert.
        assertEquals(2, advertsShown());
    }

    /** TimeUtils follows the machine's clock, so the adverts' next time is moved two minutes earlier instead. */
    private static void twoMinutesPass() {
        AdvertsManager adverts = ScribbleGame.getGame().getAdvertsManager();
        // The stored time is moved 120,000 ms (two minutes) earlier. It is read through the
        // hierarchy search and written back through AdvertsManager.class, where the field is
        // declared.
        Play.field(AdvertsManager.class, adverts, "timeOfNextInterstitial", (long) Play.field(adverts, "timeOfNextInterstitial") - 120_000);
    }

    private void visitGallery() {
        play.device.tap((BaseControl) Play.field(play.device.screen(), "galleryButton"));
        play.device.await();
        play.step("key back").step("wait");
    }

    private static long advertsShown() {
        // Only log lines under this provider tag with exactly this message are counted, one for
        // each advert opened.
        return ShadowLog.getLogsForTag("AdMobAdProvider").stream().filter(l -> l.msg.equals("InterstitialAdListener onAdOpened")).count();
    }
}
