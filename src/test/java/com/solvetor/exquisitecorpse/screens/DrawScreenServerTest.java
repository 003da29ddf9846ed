/*
 * Drives DrawScreen through the Play rule against the test server and checks the upload branches.
 * Sharing stops before any request when no ink reaches the strip shared with the next part. A 503
 * from the server shows the failure dialog, leaves the drawing not uploaded and keeps the canvas
 * usable. An upload of a drawing the server already holds leads to fetching it and marking it
 * uploaded. A second test opens a link to an unknown drawing and expects the download error, then
 * the menu.
 */
package com.solvetor.exquisitecorpse.screens;

import com.solvetor.backendshared.requests.exquisitecorpse.ImageUploadRequest;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.Play;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.utils.string.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** DrawScreen's branches that meet the server: what is uploaded, the upload's errors and a drawing that can't be fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawScreenServerTest {
    @Rule
    public final Play play = new Play();

    @Test
    public void anUploadNeedsInkInTheSharedStripAndShowsTheServersErrors() {
        play.launch(null).closeHowItWorks().hideTutorials().tap("Start a New Drawing").tap("Let's Draw!");
        // Served requests are counted from this mark, so requests made during launch don't count.
        int mark = Play.mark();
        // The stroke at y 700 does not reach the shared strip, so sharing must stop with the
        // shared-region error and send no image-upload request.
        play.step("drag 60 700 660 700").tap("Share Your Drawing").tap("Show me adverts");
        assertNotNull(play.device.find(LanguageManager.getString("tutorial-shared-region-error")));
        assertEquals(0, Play.served(mark, "image-upload").size());

        // The id of the drawing being edited, read from the local record.
        String id = LocalData.get().getImageIds().first();
        // Makes the next request to the upload path fail, which appears in the log as
        // "image-upload -> 503".
        Device.server().failNext("service/ec/image-upload");
        // This stroke at y 920 reaches the shared strip, so this time the upload is attempted.
        play.tap("OK").step("drag 60 920 660 920").tap("Share Your Drawing").tap("That's OK, I'm done");
        assertEquals(1, Play.served(mark, "image-upload -> 503").size());
        assertNotNull(play.device.find(LanguageManager.getString("Upload_Failed_Message")));
        assertFalse(Play.me().isUploaded(id));
        // After a failed upload the canvas must still take input.
        assertTrue(play.control("drawCanvas").isEnabled());

        // The server already holds this drawing (as after a reinstall): it is fetched and taken as uploaded.
        Play.post("ec/image-upload", new ImageUploadRequest(id, DrawScreen.loadImageBytes(id)));
        play.tap("ErrorDialog").tap("Share Your Drawing").tap("That's OK, I'm done");
        assertNotNull(play.device.find(LanguageManager.getString("Upload_Failed_Already_Exists")));
        // Exactly one get-image request must have returned this drawing.
        assertEquals(1, Play.served(mark, "get-image -> 200 DrawingResponse image " + id).size());
        assertTrue(Play.me().isUploaded(id));
        // Nothing may be passed on for sharing along this path.
        assertEquals(0, play.sharedTexts().size());
    }

    @Test
    public void aDrawingTheServerDoesNotKnowShowsTheDownloadErrorThenTheMenu() {
        // A fresh unique id is one the server has never stored, so fetching it fails.
        play.launch(null).closeHowItWorks().hideTutorials().step("intent " + Play.link(StringUtils.getUniqueId()));
        assertNotNull(play.device.find(LanguageManager.getString("Download_Error_Message")));
        // The wait lets the return to the menu finish before the screen is checked.
        play.tap("ErrorDialog").step("wait");
        assertTrue(play.device.screen() instanceof MenuScreen);
    }
}
