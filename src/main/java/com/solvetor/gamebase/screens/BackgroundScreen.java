/*
 * Paints a screen by clearing it and stretching a cached background texture over it. It then runs
 * an optional hook and finally the container's normal paint. The texture is rendered on demand
 * from the container's background controls into an offscreen framebuffer. The framebuffer is
 * discarded on resize, pause, resume and dispose, so the next paint rebuilds it.
 */
package com.solvetor.gamebase.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public abstract class BackgroundScreen extends ContainerScreen {

    private static final String TAG = "BackgroundScreen";
    /**
     * Null means the background must be rendered again before it can be drawn.
     */
    private FrameBuffer backgroundFrameBuffer;
    protected Color clearColor = new Color(Color.BLACK);

    public BackgroundScreen(ScribbleGame scribbleGame) {
        super(scribbleGame);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // A size change makes the cached background the wrong size.
        clearBackgroundFrameBuffer();
    }

    protected void clearBackgroundFrameBuffer() {
        if (backgroundFrameBuffer != null) {
            backgroundFrameBuffer.dispose();
            backgroundFrameBuffer = null;
        }
    }

    @Override
    public void pause() {
        clearBackgroundFrameBuffer();
        super.pause();
    }

    @Override
    public void resume() {
        // The framebuffer is dropped again here because GL resources may not survive the pause.
        clearBackgroundFrameBuffer();
        super.resume();
    }

    @Override
    public void dispose() {
        clearBackgroundFrameBuffer();
        super.dispose();
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float delta) {
        Gdx.gl20.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        paintBackgroundTexture(batch);
        afterBackgroundPaint(batch, delta);

        super.paint(batch, delta);
    }

    protected void paintBackgroundTexture(ScribbleSpriteBatch batch) {
        Texture texture = getBackGroundTexture(batch);
        if (texture != null) {
            // The source is flipped vertically because framebuffer textures store rows bottom-up.
            batch.draw(texture,
                       0,
                       0,
                       getScreenWidth(),
                       getScreenHeight(),
                       0,
                       0,
                       texture.getWidth(),
                       texture.getHeight(),
                       false,
                       true);
        }
    }

    /**
     * Hook for subclasses to draw between the background and the container's content.
     */
    protected void afterBackgroundPaint(ScribbleSpriteBatch batch, float delta) {
    }

    /**
     * Always disposes any existing buffer before creating a new one. If creating an RGB888 buffer
     * throws, it falls back to RGB565. Neither format has an alpha channel.
     */
    private FrameBuffer getBackgroundFrameBuffer() {
        clearBackgroundFrameBuffer();

        try {
            backgroundFrameBuffer = new FrameBuffer(Pixmap.Format.RGB888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        } catch (Exception ex) {
            backgroundFrameBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        }

        return backgroundFrameBuffer;
    }

    protected Texture getBackGroundTexture(ScribbleSpriteBatch batch) {
        if (backgroundFrameBuffer != null) {
            // The cache is reused only while its size equals the current screen size.
            if ((backgroundFrameBuffer.getWidth() == getScreenWidth()) &&
                    (backgroundFrameBuffer.getHeight() == getScreenHeight())) {
                return backgroundFrameBuffer.getColorBufferTexture();
            }
        }

        // The caller's batch is ended because a separate batch renders into the framebuffer; it is
        // begun again before returning.
        batch.end();

        getContainer().preparePaintBackground();

        FrameBuffer fb = getBackgroundFrameBuffer();
        ScribbleSpriteBatch backgroundNewBatch = new ScribbleSpriteBatch();
        // Centres the camera so that world (0,0) maps to the buffer's corner. For example, a
        // 1080×1920 buffer has its camera at (540, 960).
        OrthographicCamera camera = new OrthographicCamera(fb.getWidth(), fb.getHeight());
        camera.position.x = fb.getWidth() * 0.5f;
        camera.position.y = fb.getHeight() * 0.5f;
        camera.update();

        backgroundNewBatch.setProjectionMatrix(camera.combined);

        fb.begin();
        backgroundNewBatch.begin();
        backgroundNewBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        Gdx.gl20.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        paintBackground(backgroundNewBatch);

        backgroundNewBatch.end();
        fb.end();
        // A new batch is created for each rebuild and disposed here, once its rendering has ended.
        backgroundNewBatch.dispose();
        batch.begin();

        return fb.getColorBufferTexture();
    }

    protected void paintBackground(ScribbleSpriteBatch batch) {
        getContainer().paintBackgroundControls(batch);
    }
}
