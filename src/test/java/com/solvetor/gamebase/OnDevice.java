package com.solvetor.gamebase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.device.Device;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.containers.Scrollable;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.GradientFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.function.BiConsumer;

/**
 * The running app on the device stand-in with a screen for the parts under test: launches AndroidLauncher
 * to the menu, supplies what a calling game hands the engine that "Let's Draw!" leaves unset (BaseAssets
 * regions such as star, lineEnd, coinFlat, anonUser as plain Pixmap textures, and a gradient font), then
 * shows a ContainerScreen. Game calls run on the test thread between frames, which is the GL thread here.
 * Positions given to tap and drag are the controls' own (y up from the bottom of the 720 x 1280 screen).
 * A JUnit rule: {@code @Rule public final OnDevice d = new OnDevice();} launches before each test and closes
 * the app after it.
 */
public class OnDevice extends ExternalResource {
    public final Device device = new Device(null);
    public ContainerScreen screen;

    @Override protected void before() {
        device.launch(Device.launchIntent(null));
        supplyAssets();
        show(new Plain());
    }

    /** Closes the game as a phone does, which hides its screen, so the next test's launch starts clean. */
    @Override protected void after() {
        device.close();
    }

    /** Makes screen the game's screen, as a game's setScreen does, then plays two frames. */
    public <T extends ContainerScreen> T show(T screen) {
        this.screen = screen;
        ScribbleGame.getGame().setScreen(screen);
        frames(2);
        return screen;
    }

    /** A screen with nothing on it but what a test adds. */
    public static class Plain extends ContainerScreen {
        public Plain() {
            super(ScribbleGame.getGame());
        }

        @Override protected String getScreenName() { return null; }
    }

    /** A control that paints with painter each frame, as a game paints its effects from a control. */
    public BaseControl painter(BiConsumer<ScribbleSpriteBatch, Float> painter) {
        return new BaseControl(screen) {
            @Override public void paint(ScribbleSpriteBatch batch, float delta) {
                painter.accept(batch, Gdx.graphics.getDeltaTime());
            }
        };
    }

    public void frames(int n) {
        device.phone.frames(n);
    }

    /** Taps the middle of the control where it shows, less the scroll offsets of the containers it is in. */
    public void tap(BaseControl control) {
        float x = control.getScreenLeft() + control.getWidth() / 2, y = control.getScreenBottom() + control.getHeight() / 2;
        for (Container c = control.getParent(); c != null; c = c.getParent()) {
            if (c instanceof Scrollable && !(c instanceof BaseScreen)) {
                x -= ((Scrollable) c).getXOffset();
                y -= ((Scrollable) c).getYOffset();
            }
        }
        tap(x, y);
    }

    public void tap(float x, float y) {
        device.phone.tap(x, height() - y);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        device.phone.drag(x1, height() - y1, x2, height() - y2);
    }

    public static int height() {
        return Gdx.graphics.getHeight();
    }

    /** A size x size white region on a texture of its own. */
    public static TextureRegion region(int size) {
        Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        pixmap.setColor(1, 1, 1, 1);
        pixmap.fill();
        return new TextureRegion(new Texture(pixmap));
    }

    /** Puts a Recorder in place of the screen's sprite batch (BaseScreen keeps it private), from the next frame. */
    public Recorder record() {
        Recorder recorder = new Recorder();
        screen.setCamera(recorder);
        try {
            Field field = BaseScreen.class.getDeclaredField("spriteBatch");
            field.setAccessible(true);
            ((ScribbleSpriteBatch) field.get(screen)).dispose();
            field.set(screen, recorder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return recorder;
    }

    /** A sprite batch that also keeps what was drawn with it: source (region or texture), bounds before rotation, colour. */
    public static class Recorder extends ScribbleSpriteBatch {
        public final Array<Draw> draws = new Array<>();

        public Array<Draw> of(Object source) {
            Array<Draw> found = new Array<>();
            for (Draw draw : draws) if (draw.source == source) found.add(draw);
            return found;
        }

        private void add(Object source, float x, float y, float w, float h, float rotation) {
            draws.add(new Draw(source, x, y, w, h, rotation, getPackedColor()));
        }

        @Override public void draw(TextureRegion region, float x, float y, float w, float h) {
            add(region, x, y, w, h, 0);
            super.draw(region, x, y, w, h);
        }

        @Override public void draw(TextureRegion region, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float rotation) {
            add(region, x + ox * (1 - sx), y + oy * (1 - sy), w * sx, h * sy, rotation); // scaled about the origin
            super.draw(region, x, y, ox, oy, w, h, sx, sy, rotation);
        }

        @Override public void draw(Texture texture, float x, float y, float w, float h, int srcX, int srcY, int srcW, int srcH, boolean flipX, boolean flipY) {
            add(texture, x, y, w, h, 0);
            super.draw(texture, x, y, w, h, srcX, srcY, srcW, srcH, flipX, flipY);
        }
    }

    public static class Draw {
        public final Object source;
        public final float x, y, w, h, rotation, colour;

        Draw(Object source, float x, float y, float w, float h, float rotation, float colour) {
            this.source = source;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.rotation = rotation;
            this.colour = colour;
        }

        @Override public String toString() {
            return String.format("[%.1f, %.1f, %.1f x %.1f, %.1f deg]", x, y, w, h, rotation);
        }
    }

    /** Fills every TextureRegion field of the game's BaseAssets that is still null, and the gradient font. */
    private static void supplyAssets() {
        BaseAssets assets = BaseAssets.get();
        try {
            for (Field field : BaseAssets.class.getFields()) {
                if (field.getType() == TextureRegion.class && field.get(assets) == null) field.set(assets, region(16));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (assets.gradientFont == null) assets.gradientFont = new GradientFontHelper("gradient");
    }
}
