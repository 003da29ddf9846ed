/*
 * Robolectric tests that run the game's social screens on a simulated phone through the OnDevice
 * rule. The first test puts a FacebookManager built over FacebookAndroid into the static
 * ScribbleGame.facebookManager and connects it. It then opens the leaderboard side bar and the
 * invite dialog, expects both to come up empty with an error dialog whose tap closes the invite,
 * and puts the old manager back in finally. The second test checks the side bar's height beside a
 * landscape dialog. Both tests get their side bar from friendsSideBar.
 */
package com.solvetor.gamebase.social.facebook;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.androidcore.facebook.FacebookAndroid;
import com.solvetor.backendshared.flowcontrol.ConnectionListener;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.OnDevice;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.controls.dialogs.FriendsSideBar;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialogBuilder;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The social parts with FacebookAndroid on the sign-in stand-in: no token, and a login answers cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacebookSocialTest {
    @Rule public final OnDevice d = new OnDevice();

    @Test
    public void aCancelledSignInLeavesTheSocialPartsEmpty() {
        // The manager is a static shared with every other test, so it is saved here and restored
        // in the finally block even when an assert fails.
        FacebookManager before = ScribbleGame.facebookManager;
        try {
            FacebookManager facebook = new FacebookManager(new FacebookAndroid((ScribbleAndroidApplication) d.device.controller.get()), "app-id");
            ScribbleGame.facebookManager = facebook; // as a game with an app link URL has it
            List<String> heard = new ArrayList<>();
            // The list records which callbacks fire and in what order; a connected or error call
            // would add an entry the assert below does not expect.
            facebook.connect(new ConnectionListener() {
                @Override public void connected(Object data) { heard.add("connected"); }
                @Override public void disconnected(Object data) { heard.add("disconnected"); }
                @Override public void connectionError(String message, Object errorData, Object data) { heard.add("error"); }
            });
            // a listener that stays, registered after the one connect adds for its one answer
            facebook.registerConnectionListener(new ConnectionListener() {
                @Override public void connected(Object data) { }
                @Override public void disconnected(Object data) { heard.add("still listening"); }
                @Override public void connectionError(String message, Object errorData, Object data) { }
            });
            // After two frames the answer has reached both listeners: first the one passed to
            // connect, then the registered one, and nothing more.
            d.frames(2);
            assertEquals(List.of("disconnected", "still listening"), heard);
            assertFalse(facebook.isConnected());

            // A null sister leaves the side bar standing on its own, not beside a dialog.
            FriendsSideBar friends = friendsSideBar(null);
            InviteFacebookFriendsSelectorDialog invite = new InviteFacebookFriendsSelectorDialog(d.screen, ECAssets.get().dialog,
                    0.9f, 1.4f, Fonts.DIALOG_TITLE, Fonts.DIALOG_DISPLAY_TEXT, "Invite your friends", "Select all",
                    OnDevice.region(16), OnDevice.region(16), OnDevice.region(16), ECAssets.get().dialog, ECAssets.get().circle,
                    OnDevice.region(16), OnDevice.region(16), ECAssets.get().tickButton, ECAssets.get().crossButton,
                    OnDevice.region(16), OnDevice.region(16), ECAssets.get().dialog, Fonts.DIALOG_DISPLAY_TEXT);
            // Forty frames give the score and friend loads time to answer and fail.
            d.frames(40);
            assertFalse("no scores to show", friends.isVisible());
            FriendSelectorScrollPanel list = null;
            // Picks the friend list out of the dialog's children; if none is there, list stays
            // null and the next line throws.
            for (BaseControl c : invite.getContainer().getChildren()) if (c instanceof FriendSelectorScrollPanel) list = (FriendSelectorScrollPanel) c;
            assertTrue(list.isLoaded());
            // Loaded with zero users, since there is no connection to fetch friends through.
            assertEquals(0, list.getUserCount());
            ErrorDialog error = null;
            // The error dialog is a child of the screen itself, not of the invite dialog.
            for (BaseControl c : d.screen.getChildren()) if (c instanceof ErrorDialog) error = (ErrorDialog) c;
            assertNotNull("the friend list error", error);
            d.tap(error);
            d.frames(40);
            // Dismissing the error also removes the invite dialog, and that does not count as an
            // OK click.
            assertFalse(d.screen.getChildren().contains(invite, true));
            assertFalse(invite.isOkClicked());

            // Without a connection, the player's own picture, looked up by their Facebook id, is
            // the anonymous user image.
            assertSame(BaseAssets.get().anonUser, ScribbleGame.userManager.getUserImage(ScribbleGame.userManager.getMe().getFacebookId(), null));
        } finally {
            ScribbleGame.facebookManager = before;
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void onALandscapeScreenTheScoresStandBesideTheirDialogWithinItsHeight() {
        IconDialog dialog = new IconDialogBuilder().setParent(d.screen).setWidth(0.98f).setNinPatchTexture(ECAssets.get().dialog)
                .setIcon(ECAssets.get().infoIcon).setTitle("Scores").setTitleFontSettings(Fonts.DIALOG_TITLE)
                .setMessage("Level 1").setMessageFontSettings(Fonts.DIALOG_DISPLAY_TEXT).build();
        FriendsSideBar friends = friendsSideBar(dialog);
        d.frames(40);
        // At 640 by 360 dp the dialog is wider than it is tall, which is the case this test is
        // about.
        assertTrue(dialog.getWidth() > dialog.getHeight());
        // The side bar is 90% of the dialog's height, within half a unit; for example a 300-high
        // dialog gives a 270-high bar.
        assertEquals(dialog.getHeight() * 0.9f, friends.getHeight(), 0.5f);
    }

    /** The scores of level-1 beside sister, with plain textures for what a game supplies. */
    private FriendsSideBar friendsSideBar(Dialog sister) {
        // The anonymous subclass fills the assets a game would set in setAssets, using the test's
        // own texture and fonts.
        return new FriendsSideBar(d.screen, ECAssets.get().dialog, "level-1", sister) {
            @Override protected void setAssets() {
                // One region serves as both the frame and the place disc, and all three medals
                // reuse it.
                leaderboardFrame = placeDisc = OnDevice.region(16);
                medals = new TextureRegion[] {placeDisc, placeDisc, placeDisc};
                scoreTableName = scoreTableScore = medalText = Fonts.DIALOG_DISPLAY_TEXT;
            }
        };
    }
}
