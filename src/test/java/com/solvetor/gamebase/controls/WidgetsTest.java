/*
 * Exercises the engine's pickers, progress bars, scrolling and paged screens, text input, toggles
 * and grid selector on the running app through OnDevice, on a 720 x 1280 screen with y counted up
 * from the bottom. Sizes in the assertions follow from that width: a full-width picker with 8
 * columns has 90 px cells, one with 4 columns has 180 px cells, and a page is 720 px wide. Draw
 * checks use a Recorder and look at a single frame once layout has settled.
 */
package com.solvetor.gamebase.controls;

import android.view.KeyEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.OnDevice;
import com.solvetor.gamebase.OnDevice.Draw;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.CheckBox;
import com.solvetor.gamebase.controls.base.buttons.ToggleButton;
import com.solvetor.gamebase.controls.dialogs.ScrollPanel;
import com.solvetor.gamebase.controls.drawing.BrushSizePicker;
import com.solvetor.gamebase.controls.drawing.ColourPicker;
import com.solvetor.gamebase.controls.drawing.DrawCanvas;
import com.solvetor.gamebase.controls.ingame.itemSelector.GridItemSelector;
import com.solvetor.gamebase.controls.input.TextEdit;
import com.solvetor.gamebase.controls.input.TextEditListener;
import com.solvetor.gamebase.controls.progressbar.ProgressBar;
import com.solvetor.gamebase.controls.progressbars.LoadingProgressBar;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.game.grid.GameGrid;
import com.solvetor.gamebase.game.grid.GridItem;
import com.solvetor.gamebase.game.grid.GridLayer;
import com.solvetor.gamebase.game.grid.ItemState;
import com.solvetor.gamebase.screens.PagedScreen;
import com.solvetor.gamebase.screens.ScrollingScreen;
import com.solvetor.utils.Callback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;

/** The engine's widgets on a screen of the running app, driven by touches and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {
    /**
     * Launches the app before each test and closes it after, so every test starts on an empty
     * screen.
     */
    @Rule public final OnDevice d = new OnDevice();

    @Test
    public void pickersReportTheColourAndSizeTouched() {
        OnDevice.Recorder rec = d.record();
        float[] picked = {0};
        ColourPicker colours = new ColourPicker(d.screen, ColourPicker.PaletteSize.PALETTE_SIZE_64, new Callback<Float>() {
            @Override public void callback(Float colour) { picked[0] = colour; }
        });
        colours.setPosition(0, 560);
        DrawCanvas canvas = new DrawCanvas(d.screen, 1);
        canvas.setVisible(false);
        canvas.setBrush(OnDevice.region(16));
        BrushSizePicker sizes = new BrushSizePicker(d.screen, canvas);
        sizes.setPosition(0, 100);
        sizes.setWidth(400);
        sizes.setHeight(400);
        d.frames(2);
        // The first two frames let the controls lay out; clearing then keeps exactly one frame's
        // draws.
        rec.draws.clear();
        d.frames(1);
        // 8 x 8 cells of 90 px: the one third from the left, sixth from the bottom
        float shown = 0;
        // The cell spans x 180..270 and y 1010..1100, so the tap below at (225, 1055) lands on its
        // centre and should report the colour it was drawn in.
        for (Draw cell : rec.of(BaseAssets.get().dot)) if (cell.x == 180 && cell.y == 560 + 450 && cell.w == 90) shown = cell.colour;
        d.tap(225, 560 + 495);
        assertEquals(shown, picked[0], 0);
        assertEquals(shown, colours.getSelectedColour(), 0);
        assertFalse(colours.isVisible());
        // 4 x 4 cells of 100 px, from 1 at the top left in steps of 1.5: second in the top row
        d.tap(150, 100 + 350);
        // x 150 is the middle of the second column (100..200) and y 450 the middle of the top row
        // (400..500), so the size is 1 + 1.5 = 2.5.
        assertEquals(2.5f, sizes.getSelectedSize(), 0);
        assertFalse(sizes.isVisible());
    }

    @Test
    public void smallPalettesPaintAndPickTheirColours() {
        OnDevice.Recorder rec = d.record();
        float[] picked = {0};
        Callback<Float> pick = new Callback<Float>() {
            @Override public void callback(Float colour) { picked[0] = colour; }
        };
        ColourPicker sixteen = new ColourPicker(d.screen, ColourPicker.PaletteSize.PALETTE_SIZE_16, pick);
        sixteen.setPosition(0, 560);
        d.frames(2);
        rec.draws.clear();
        d.frames(1);
        // 4 x 4 cells of 180 px: the third from the left, fourth from the bottom
        Set<Float> shown = new HashSet<>();
        float touched = 0;
        // Only dot draws 180 px wide are palette cells, so other dot draws are left out of the
        // count.
        for (Draw cell : rec.of(BaseAssets.get().dot)) if (cell.w == 180) {
            shown.add(cell.colour);
            if (cell.x == 360 && cell.y == 560 + 540) touched = cell.colour;
        }
        // Sixteen distinct colours means no two cells share one.
        assertEquals(16, shown.size());
        // The cell at x 360..540 and y 1100..1280 is tapped at its centre.
        d.tap(450, 560 + 630);
        assertEquals(touched, picked[0], 0);

        ColourPicker two = new ColourPicker(d.screen, ColourPicker.PaletteSize.PALETTE_SIZE_2, pick);
        two.setPosition(0, 560);
        d.frames(1);
        d.tap(100, 900);
        assertEquals(Color.BLACK.toFloatBits(), picked[0], 0);
        // Picking hid the palette, so it is shown again before the second tap.
        two.setVisible(true);
        d.frames(1);
        d.tap(600, 900);
        assertEquals(Color.WHITE.toFloatBits(), picked[0], 0);
    }

    @Test
    public void barsFillToTheirProgress() {
        OnDevice.Recorder rec = d.record();
        TextureRegion[] p = new TextureRegion[8];
        for (int i = 0; i < p.length; i++) p[i] = OnDevice.region(16);
        ProgressBar bar = new ProgressBar(d.screen, p[0], p[1], p[2], p[3], p[4], p[5]);
        bar.setPosition(100, 800);
        bar.setWidth(400);
        bar.setHeight(40);
        bar.setProgress(0.5f);
        LoadingProgressBar loading = new LoadingProgressBar(d.screen, p[6], p[7]);
        loading.setPosition(100, 600);
        loading.setWidth(400);
        loading.setHeight(40);
        loading.progress = 0.25f;
        d.frames(1);
        rec.draws.clear();
        d.frames(1);
        // The ProgressBar starts at x 100 and is 400 wide, so half full it reaches 100 + 200 =
        // 300; the loading bar at a quarter reaches 100 + 100 = 200. p[3] and p[5] are matched by
        // texture because the Recorder keys draws through the texture overload by their Texture,
        // while p[4] is matched by its region.
        assertEquals(300, right(rec, p[3].getTexture(), p[4], p[5].getTexture()), 0.5f);
        assertEquals(200, right(rec, p[6].getTexture()), 0.5f);
        bar.setProgress(1.5f);
        loading.progress = 2;
        rec.draws.clear();
        d.frames(1);
        // Progress over 1 is expected to fill only to the bar's right end, 100 + 400 = 500.
        assertEquals(500, right(rec, p[3].getTexture(), p[4], p[5].getTexture()), 0.5f);
        assertEquals(500, right(rec, p[6].getTexture()), 0.5f);
    }

    /** The right edge of what was drawn from the sources. */
    private static float right(OnDevice.Recorder rec, Object... sources) {
        float right = 0;
        // Draws are matched by identity through Recorder.of; if nothing matches, the result stays
        // 0.
        for (Object source : sources) for (Draw draw : rec.of(source)) right = Math.max(right, draw.x + draw.w);
        return right;
    }

    @Test
    public void panelsAndScreensScrollAndSnapBack() {
        ScrollPanel panel = new ScrollPanel(d.screen, ECAssets.get().dialog, 0.8f, 0.8f);
        panel.setPosition(72, 300);
        panel.scrollY = true;
        for (int i = 0; i < 6; i++) new Button(panel, ECAssets.get().blueButton, 0.4f).setPosition(100, 300 * i);
        panel.setScrollBoundsToChildren(10);
        d.frames(2);
        // With scrollY set, the panel opens at its largest y offset, the top of its content.
        float top = panel.maxYOffset;
        assertEquals(top, panel.getYOffset(), 0);
        // Dragging up by 400 px should move the offset down by more than 300 once the motion has
        // settled.
        d.drag(300, 400, 300, 800);
        d.frames(40);
        assertTrue(panel.getYOffset() < top - 300);
        assertTrue(panel.getYOffset() >= panel.minYOffset);
        // pulled down past the top, it springs back when let go
        for (int i = 0; i < 3; i++) d.drag(300, 800, 300, 350);
        // Each of these drags pulls 450 px downward before the check.
        assertTrue(panel.getYOffset() > top);
        d.frames(60);
        assertEquals(top, panel.getYOffset(), 0);

        // a screen set up as a game does it, before it shows: it opens at the top of its content
        ScrollingScreen scrolling = new ScrollingScreen(ScribbleGame.getGame());
        // Twelve buttons 300 px apart put content past y 3300, so the opening offset at the top of
        // it is over 2000.
        for (int i = 0; i < 12; i++) new Button(scrolling, ECAssets.get().blueButton, 0.4f).setPosition(100, 300 * i);
        scrolling.setScrollLimits();
        d.show(scrolling);
        float start = scrolling.getYOffset();
        assertTrue(start > 2000);
        d.drag(300, 300, 300, 900);
        d.frames(60);
        assertTrue(scrolling.getYOffset() < start - 500);
        // Three drags of 800 px downward push past the top, and 90 frames then bring the screen
        // back to the start.
        for (int i = 0; i < 3; i++) d.drag(300, 1000, 300, 200);
        assertTrue(scrolling.getYOffset() > start);
        d.frames(90);
        assertEquals(start, scrolling.getYOffset(), 0);

        List<Integer> pages = new ArrayList<>();
        PagedScreen paged = d.show(new PagedScreen(ScribbleGame.getGame()) {
            @Override protected void pageChanged() { pages.add(getCurrentPageIndex()); }
        });
        paged.setPageX(true);
        paged.setNumberOfPages(3);
        // A 400 px drag to the left turns to page 1, whose offset is 1 x 720.
        d.drag(600, 600, 200, 600);
        d.frames(60);
        assertEquals(720, paged.getXOffset(), 0);
        // taps at the right edge turn a page each, the second while the screen still eases to the first
        d.tap(700, 600);
        d.tap(700, 600);
        d.frames(90);
        // Three pages of 720 px end at index 2, offset 2 x 720 = 1440, so the second tap cannot
        // move further and reports page 2 again.
        assertEquals(1440, paged.getXOffset(), 0);
        d.drag(100, 600, 500, 600);
        d.frames(90);
        // One entry per move: 1 for the first drag, 2 for each tap, and 1 for the drag back to the
        // right.
        assertEquals(List.of(1, 2, 2, 1), pages);
        assertEquals(720, paged.getXOffset(), 0);
    }

    @Test
    public void textEditTakesTypedTextAndBoxesToggle() {
        List<String> changes = new ArrayList<>();
        TextEdit edit = new TextEdit(d.screen, Fonts.DIALOG_DISPLAY_TEXT, ECAssets.get().dialog);
        edit.setPosition(100, 900);
        edit.addListener(new TextEditListener() {
            @Override public void textChanged(TextEdit sender) { changes.add(sender.getText()); }
        });
        d.frames(1);
        // Tapping the field gives it the keys; each typed character and the delete report a
        // change, six in all.
        d.tap(edit);
        d.device.phone.type("Hello");
        d.device.phone.key(KeyEvent.KEYCODE_DEL);
        assertEquals("Hell", edit.getText());
        assertEquals(List.of("H", "He", "Hel", "Hell", "Hello", "Hell"), changes);
        d.frames(30);
        d.tap(edit);
        // After two more taps, typing X leaves only X, so the earlier text is replaced.
        d.tap(edit);
        d.device.phone.type("X");
        assertEquals("X", edit.getText());

        CheckBox box = new CheckBox(d.screen, OnDevice.region(16), OnDevice.region(16), OnDevice.region(16), 0.1f);
        box.setPosition(100, 600);
        ToggleButton toggle = new ToggleButton(d.screen, ECAssets.get().toggleColourIn, ECAssets.get().toggleOutline, 0.2f);
        toggle.setPosition(400, 600);
        d.frames(1);
        d.tap(box);
        d.tap(toggle);
        // Both controls start on, so one tap turns each off and the toggle shows its outline
        // image.
        assertFalse(box.getState());
        assertFalse(toggle.getState());
        assertSame(ECAssets.get().toggleOutline, toggle.getButtonImage());
        d.tap(box);
        d.tap(toggle);
        assertTrue(box.getState() && toggle.getState());
        assertSame(ECAssets.get().toggleColourIn, toggle.getButtonImage());
    }

    @Test
    public void gridItemSelectorSelectsTheItemsTouched() {
        // The grid is 4 x 4 blocks over 400 x 400 px from y 200, and every block except column 2,
        // row 2 is active.
        @SuppressWarnings("unchecked")
        GameGrid grid = new GameGrid(d.screen, 4, 4, null, null);
        grid.setPosition(0, 200);
        grid.setWidth(400);
        grid.setHeight(400);
        GridLayer<GridItem> layer = new GridLayer<>(grid);
        grid.addLayer(layer);
        for (int c = 0; c < 4; c++) for (int r = 0; r < 4; r++) {
            GridItem item = new GridItem(layer);
            layer.set(c, r, item);
            item.setState(c == 2 && r == 2 ? ItemState.DISABLED : ItemState.ACTIVE);
        }
        GridItemSelector selector = new GridItemSelector(d.screen, grid, layer) {
            // Column 3 is refused by the selector itself, apart from any disabled state.
            @Override protected boolean canSelectBlock(GridItem block) { return block.getColumnIndex() != 3; }
        };
        // At most two items can be selected; a further tap on an unselected item is expected to be
        // ignored.
        selector.setSelectableItemCount(2);
        d.frames(2);
        tapBlock(grid, 0, 0);
        tapBlock(grid, 3, 0); // not selectable
        tapBlock(grid, 2, 2); // disabled
        tapBlock(grid, 1, 1);
        tapBlock(grid, 1, 2); // over the limit of two
        assertTrue(selector.getSelectedItems().size == 2
                && selector.getSelectedItems().contains(layer.get(0, 0)) && selector.getSelectedItems().contains(layer.get(1, 1)));
        // Tapping a selected item again deselects it.
        tapBlock(grid, 0, 0);
        assertFalse(selector.getSelectedItems().contains(layer.get(0, 0)));
        d.show(new OnDevice.Plain()); // ends the grid's timing thread, which runs while its screen shows
    }

    private void tapBlock(GameGrid grid, int column, int row) {
        // Taps the centre of the block, using the grid's own block geometry in the same y-up
        // coordinates as d.tap.
        d.tap(grid.getBlockLeft(column) + grid.getBlockWidth() / 2, grid.getBlockBottom(row) + grid.getBlockHeight() / 2);
    }
}
