/*
 * Plays the drawing features on a simulated phone and checks the screens and controls directly.
 * Each test starts the game cold with startApp. It then taps, drags and long-presses at points
 * worked out from each control's screen rectangle. Results are read back from the canvas's drawing
 * bytes, the local files and LocalData. Tutorial dialogs open after many actions, so most input
 * helpers close them afterwards and wait before tapping them. startApp closes the previous Device
 * and clears LocalData's static instance, so a later start in the same test reads what was saved.
 */
package com.solvetor.exquisitecorpse.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.controls.drawing.DrawingSegment;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.controls.DrawingControlPanel;
import com.solvetor.exquisitecorpse.controls.DrawingList;
import com.solvetor.exquisitecorpse.controls.DrawingListItem;
import com.solvetor.exquisitecorpse.controls.ECDrawCanvas;
import com.solvetor.exquisitecorpse.controls.ECTutorialDialog;
import com.solvetor.exquisitecorpse.controls.HeaderPanel;
import com.solvetor.exquisitecorpse.controls.ImageLayoutSelector;
import com.solvetor.exquisitecorpse.controls.OutlineToggleButton;
import com.solvetor.exquisitecorpse.controls.PaletteButton;
import com.solvetor.exquisitecorpse.controls.SelectedImageActionDialog;
import com.solvetor.exquisitecorpse.controls.SettingsSidePanel;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.data.LocalImageData;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.dialogs.ConfirmationDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.drawing.DrawCanvas;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.gdxjson.JsonManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The drawing jobs from the start: new drawing, drawing tools, autosave and reopen, delete, tutorials. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawingJobsTest {
    /**
     * Black as an RGBA8888 int, the form that assertSegment compares.
     */
    private static final int BLACK = Color.rgba8888(Color.BLACK);
    /**
     * The colour the tests expect after tapping the colour palette button at index 5, as an
     * RGBA8888 int.
     */
    private static final int GREEN = 0x009300ff;

    /**
     * Null until the first startApp, and replaced by each later one.
     */
    private Device device;

    @Test
    public void theChosenLayoutOpensANewDrawing() throws Exception {
        startApp();
        openNewDrawingScreen();
        dismissTutorials();
        // The two layout selectors, in the order they appear among the screen's children.
        ImageLayoutSelector across = selector(0), down = selector(1);
        tapAt(down, 0.5f, 0.875f); // the bottom of four parts down, then three across instead
        tapAt(across, 0.625f, 0.5f);
        // Choosing in the across selector clears the choice in the down one.
        assertEquals(0, down.getSelectedPanelCount());
        device.tap(device.find("Let's Draw!"));
        device.await();

        assertTrue(device.screen() instanceof DrawScreen);
        // The drawing's metadata holds its settings as JSON under "data".
        DrawingSettings settings = drawing().metadata.getFromJson("data", DrawingSettings.class);
        assertEquals(3, settings.getImageCount());
        assertEquals(DrawingSettings.ExtendDirection.Right, settings.getExtendDirection());
        assertEquals(1, settings.getImageIndex());
    }

    @Test
    public void eachToolChangesTheNextStrokeOrTheKeptStrokes() throws Exception {
        startApp();
        openDrawScreen();
        // The default tool draws on layer 1 in black at size 10, as the first segment assert
        // shows.
        stroke(0.2f);
        tap(palette(PaletteButton.Type.COLOUR, 5));
        tap(palette(PaletteButton.Type.BRUSH, 4));
        stroke(0.3f);
        tap(child(OutlineToggleButton.class)); // colour-in layer
        stroke(0.4f);
        tap(palette(PaletteButton.Type.ERASER, 0));
        stroke(0.5f);
        tap(palette(PaletteButton.Type.PIPETTE, 0)); // the stand-in GPU reads transparent black: black is nearest
        // Tapping the canvas with the pipette picks a colour and puts the canvas back into
        // drawing.
        tap(canvas(), 0.5f, 0.2f);
        assertEquals(DrawCanvas.State.DRAWING, canvas().getState());
        stroke(0.6f);

        Array<Array<DrawingSegment>> layers = drawing().layerSegments;
        // Strokes made before the outline toggle are on layer 1 and those after it on layer 0;
        // each segment is told apart by the y of its first point.
        assertSegment(layers.get(1).get(0), BLACK, 10, 0.2f);
        assertSegment(layers.get(1).get(1), GREEN, 20, 0.3f);
        assertSegment(layers.get(0).get(0), GREEN, 20, 0.4f);
        assertSegment(layers.get(0).get(1), 0, 20, 0.5f); // erasing keeps a clear stroke
        assertSegment(layers.get(0).get(2), BLACK, 20, 0.6f);

        // Two undos remove the two most recent strokes, both on layer 0, leaving it one stroke;
        // the redo brings one back.
        tap(palette(PaletteButton.Type.UNDO, 0));
        tap(palette(PaletteButton.Type.UNDO, 0));
        assertEquals(1, drawing().layerSegments.get(0).size);
        tap(palette(PaletteButton.Type.REDO, 0));
        DrawingData drawing = drawing();
        assertEquals(2, drawing.layerSegments.get(0).size);
        // The undo record lists the layer of each kept stroke in drawing order: two strokes on
        // layer 1, then two on layer 0.
        assertEquals("[1, 1, 0, 0]", drawing.layerUndoData.toString());
    }

    @Test
    public void leavingSavesTheDrawingAndTheMenuReopensIt() throws Exception {
        startApp();
        openDrawScreen();
        String id = drawing().metadata.getFromJson("data", DrawingSettings.class).getImageId();
        stroke(0.2f);
        tap(palette(PaletteButton.Type.COLOUR, 5));
        tap(palette(PaletteButton.Type.BRUSH, 4));
        tap(child(OutlineToggleButton.class));
        stroke(0.4f);
        // Pausing triggers the autosave that the file checks below rely on.
        device.step("pause");
        device.await();
        assertTrue(Gdx.files.local(DrawScreen.getImageFilePath(id)).exists());
        // The file is parsed directly, rather than read through LocalData.get(), so the check sees
        // what was actually written.
        LocalData saved = JsonManager.getObject(Gdx.files.local("data/local-data.dat").readBytes(), LocalData.class);
        assertTrue(saved.getImageIds().contains(id, false)); // in the file, should the paused game be ended
        LocalImageData tools = saved.getImageData(id);
        assertNotNull(tools);
        assertEquals(GREEN, tools.rgbaColour);
        assertEquals(20f, tools.lineSize, 0f);
        // The tools saved are those last used: the palette colour, brush size 20 and layer 0 after
        // the toggle.
        assertEquals(0, tools.layerIndex);

        device.step("resume");
        // Restarts the game, which clears the record held in memory, so the menu is built from the
        // saved files.
        startApp();
        assertEquals(id, listItem(0).getImageId());
        tap(listItem(0), 0.5f, 0.5f);
        assertTrue(device.screen() instanceof DrawScreen);
        Array<Array<DrawingSegment>> layers = drawing().layerSegments;
        assertSegment(layers.get(1).get(0), BLACK, 10, 0.2f);
        assertSegment(layers.get(0).get(0), GREEN, 20, 0.4f);
        // selectedColour is held as packed float bits, so it is converted to RGBA8888 before
        // comparing.
        assertEquals(GREEN, rgba(canvas().selectedColour));
        assertEquals(20f, canvas().getLineSize(), 0f);
        assertEquals(0, canvas().getSelectedLayerIndex());
        // The outline toggle must match the restored layer 0.
        assertFalse(child(OutlineToggleButton.class).getState());
        tap(palette(PaletteButton.Type.UNDO, 0)); // the undo order came back too
        // One undo removes layer 0's only stroke.
        assertEquals(0, drawing().layerSegments.get(0).size);

        stroke(0.6f);
        // Leaving with the back key saves the drawing and writes its thumbnail.
        device.step("key back");
        device.await();
        assertTrue(device.screen() instanceof MenuScreen);
        assertEquals(id, listItem(0).getImageId());
        assertTrue(Gdx.files.local(DrawScreen.getThumbnailFilePath(id)).exists());
        layers = DrawingReader.getDrawing(Gdx.files.local(DrawScreen.getImageFilePath(id)).readBytes()).layerSegments;
        // With the 0.4 stroke undone, the new stroke at 0.6 is the first segment on layer 0 in the
        // saved file.
        assertSegment(layers.get(0).get(0), GREEN, 20, 0.6f);
    }

    @Test
    public void longPressSelectsAndTheBinDeletesOnlyWhenConfirmed() throws Exception {
        startApp();
        openDrawScreen();
        String id = drawing().metadata.getFromJson("data", DrawingSettings.class).getImageId();
        stroke(0.2f);
        device.step("key back");
        device.await();
        // The paths are taken while the drawing still exists, so that its removal can be checked
        // afterwards.
        String drawingFile = DrawScreen.getImageFilePath(id), thumbnail = DrawScreen.getThumbnailFilePath(id);

        // A 700 ms press is a long press, which selects the item and opens its action dialog.
        press(listItem(0));
        assertTrue(listItem(0).isSelected());
        // The dialog's second visible button closes it and clears the selection.
        Button close = buttons(child(SelectedImageActionDialog.class)).get(1);
        tap(close);
        assertFalse(listItem(0).isSelected());
        assertNull(child(SelectedImageActionDialog.class));

        press(listItem(0));
        // The first pass answers no, and the files, the list and the record must all remain; the
        // second answers yes, and all three must go.
        for (boolean yes : new boolean[] {false, true}) { // no keeps the selection
            tap(buttons(child(SelectedImageActionDialog.class)).get(0));
            settle();
            // Button 0 of the confirmation dialog is yes and button 1 is no.
            tap(buttons(child(ConfirmationDialog.class)).get(yes ? 0 : 1));
            assertEquals(!yes, Gdx.files.local(drawingFile).exists());
            assertEquals(!yes, Gdx.files.local(thumbnail).exists());
            assertEquals(yes ? 0 : 1, child(DrawingList.class).imageCount());
            assertEquals(!yes, LocalData.get().getImageIds().contains(id, false));
        }
        // A deleted drawing's id stays in the ignored list.
        assertTrue(LocalData.get().isIgnoredId(id));
    }

    @Test
    public void tutorialPagesStayHiddenUntilTheHintsAreReset() throws Exception {
        startApp();
        openNewDrawingScreen();
        assertEquals("tutorial-new-drawing-layout", tutorialPage());
        closeTutorialPage("OK");
        assertEquals("tutorial-new-drawing-start", tutorialPage());
        // "Don't show again" hides the start page on later visits.
        closeTutorialPage("Don't show again");
        assertNull(tutorialPage());
        device.tap(device.find("Let's Draw!"));
        device.await();
        // The draw screen opens with its own tutorial page.
        assertEquals("tutorial-draw-screen-canvas", tutorialPage());

        startApp();
        openNewDrawingScreen();
        // The layout page was only closed with OK, so it shows again.
        closeTutorialPage("OK");
        assertNull(tutorialPage()); // the hidden last page leaves the screen free to use
        device.tap(device.find("Let's Draw!"));
        device.await();
        assertTrue(device.screen() instanceof DrawScreen);

        dismissTutorials();
        tap(buttons(child(HeaderPanel.class)).get(0)); // back to the menu
        tap(buttons((ContainerScreen)device.screen()).get(1)); // settings
        List<Button> items = buttons(child(SettingsSidePanel.class));
        tap(items.get(items.size() - 1)); // reset hints
        settle();
        // Confirms the hint reset.
        tap(buttons(child(ConfirmationDialog.class)).get(0));
        tap(items.get(0)); // beside the panel: it closes
        openNewDrawingScreen();
        closeTutorialPage("OK");
        // After the reset, the start page hidden earlier is shown again.
        assertEquals("tutorial-new-drawing-start", tutorialPage());
    }

    // ---- the phone

    /** A cold start. The game ends its process when it quits, so the next start reads its record from the files;
     * Robolectric keeps one class loader for every test, so the record it holds is dropped first. */
    private void startApp() throws Exception {
        if (device != null) device.close();
        // Clears the private static field through reflection.
        setStatic(LocalData.class, "instance", null);
        device = new Device(null);
        device.launch(Device.launchIntent(null));
        IconDialog howItWorks = child(IconDialog.class);
        // The how-it-works dialog is closed if the launch showed it.
        if (howItWorks != null) tap(howItWorks);
    }

    @After
    public void close() {
        if (device != null) device.close();
    }

    /**
     * Sets a static field, including a private one, by name; the null receiver is allowed because
     * the field is static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void openNewDrawingScreen() {
        device.tap(device.find("Start a New Drawing"));
        device.await();
        assertTrue(device.screen() instanceof NewDrawingScreen);
    }

    private void openDrawScreen() {
        openNewDrawingScreen();
        dismissTutorials();
        device.tap(device.find("Let's Draw!"));
        device.await();
        dismissTutorials();
        assertTrue(device.screen() instanceof DrawScreen);
    }

    /** Tutorial buttons take touches after half a second on screen. */
    private void settle() {
        // Runs frames, not just pending work, so that on-screen time passes before the next tap.
        device.phone.frames(35);
    }

    private void dismissTutorials() {
        // Repeats until no visible tutorial dialog is left, because closing one page can open the
        // next.
        for (ECTutorialDialog page; (page = child(ECTutorialDialog.class)) != null;) {
            settle();
            BaseControl ok = device.find("OK");
            // Pages without an OK button are closed by tapping the dialog itself.
            device.tap(ok != null ? ok : page);
            device.await();
        }
    }

    private void closeTutorialPage(String button) {
        settle();
        device.tap(device.find(button));
        device.await();
    }

    private String tutorialPage() {
        ECTutorialDialog page = child(ECTutorialDialog.class);
        // The page's text key names which tutorial page is showing.
        return page == null ? null : page.getPage().getTextKey();
    }

    /** A tap on control; then the tutorial pages it brought up are closed. */
    private void tap(BaseControl control) {
        device.tap(control);
        device.await();
        dismissTutorials();
    }

    /** Taps control at a fraction of its width from the left and of its height from the top. */
    private void tapAt(BaseControl control, float x, float y) {
        float[] at = at(control, x, y);
        // The phone takes screen pixels, so the fractions are turned into pixels first.
        device.phone.tap(at[0], at[1]);
        device.await();
    }

    /**
     * Like tapAt, but also closes any tutorial pages the tap opened.
     */
    private void tap(BaseControl control, float x, float y) {
        tapAt(control, x, y);
        dismissTutorials();
    }

    private void press(BaseControl control) {
        float[] at = at(control, 0.5f, 0.5f);
        // Holds for 700 ms, long enough to count as a long press.
        device.phone.press(at[0], at[1], 700);
        device.await();
    }

    /** Screen pixels (y down) of a point in control, taking a scroll panel's offset into account. */
    private float[] at(BaseControl control, float x, float y) {
        float bottom = control.getScreenBottom();
        // Items in the drawing list move by its scroll offset, so that offset is subtracted from
        // their bottom.
        if (control.getParent() instanceof DrawingList) bottom -= ((DrawingList)control.getParent()).getYOffset();
        // Converts y-up control coordinates to y-down screen pixels; for example, with screen
        // height 1280, bottom 100, height 200 and y 0.25, the result is 1280 - 100 - 150 = 1030,
        // which is 50 px below the control's top at 980.
        return new float[] {control.getScreenLeft() + control.getWidth() * x,
            device.phone.graphics().getHeight() - bottom - control.getHeight() * (1 - y)};
    }

    /** A drag across the middle of the canvas at y (fraction from the top). */
    private void stroke(float y) {
        // The drag runs from 10% to 60% of the canvas width.
        float[] from = at(canvas(), 0.1f, y), to = at(canvas(), 0.6f, y);
        device.phone.drag(from[0], from[1], to[0], to[1]);
        device.await();
        dismissTutorials();
    }

    // ---- what the screen holds

    private <T> T child(Class<T> type) {
        // Only the screen's direct children are searched; returns the first visible match, or null
        // if none.
        for (BaseControl control : ((ContainerScreen)device.screen()).getChildren())
            if (type.isInstance(control) && control.isVisible()) return type.cast(control);
        return null;
    }

    private static List<Button> buttons(Container container) {
        List<Button> buttons = new ArrayList<>();
        for (BaseControl control : container.getContainer().getChildren())
            if (control instanceof Button && control.isVisible()) buttons.add((Button)control);
        return buttons;
    }

    private ImageLayoutSelector selector(int index) {
        List<ImageLayoutSelector> selectors = new ArrayList<>();
        for (BaseControl control : ((ContainerScreen)device.screen()).getChildren())
            if (control instanceof ImageLayoutSelector) selectors.add((ImageLayoutSelector)control);
        // Hidden selectors count too; an index past the end throws.
        return selectors.get(index);
    }

    private PaletteButton palette(PaletteButton.Type type, int index) {
        for (BaseControl control : child(DrawingControlPanel.class).getContainer().getChildren())
            if (control instanceof PaletteButton && ((PaletteButton)control).getType() == type && index-- == 0)
                return (PaletteButton)control;
        // Fails the test when the panel has no such button.
        throw new AssertionError(type + " button");
    }

    private ECDrawCanvas canvas() {
        return child(ECDrawCanvas.class);
    }

    /** The drawing as DrawScreen saves it. */
    private DrawingData drawing() throws Exception {
        // Parsed with DrawingReader so the tests see segments in the saved form.
        return DrawingReader.getDrawing(canvas().getDrawingBytes(true, true).getBytes());
    }

    private DrawingListItem listItem(int index) {
        // Every child of the list is taken to be a DrawingListItem.
        return (DrawingListItem)child(DrawingList.class).getContainer().getChildren().get(index);
    }

    private static int rgba(float colourBits) {
        Color colour = new Color();
        // Unpacks libGDX's ABGR float bits into a Color, then repacks it as an RGBA8888 int.
        Color.abgr8888ToColor(colour, colourBits);
        return Color.rgba8888(colour);
    }

    private static void assertSegment(DrawingSegment segment, int rgba, float size, float y) {
        // Hex strings make a failed colour readable.
        assertEquals(Integer.toHexString(rgba), Integer.toHexString(rgba(segment.Colour)));
        assertEquals(size, segment.Size, 0f);
        // The y position is matched within 0.01.
        assertEquals(y, segment.Points.first().y, 0.01f);
    }
}
