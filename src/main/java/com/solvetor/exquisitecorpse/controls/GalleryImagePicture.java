/*
 * Shows one full picture on a page of the picture gallery, loading its thumbnail pixmap lazily the
 * first time it is painted. A static counter lets only one picture load at a time across all
 * instances; a blocked load clears the tried flag so a later paint asks again. paint turns the
 * pixmap into a texture, sizes it to the screen, and slides it by page index minus the gallery
 * scroll offset. It skips drawing when the picture is off screen. A click passes the control to
 * the supplied callback.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.screens.PictureGalleryScreen;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.Callback;

import java.util.concurrent.atomic.AtomicInteger;

public class GalleryImagePicture extends NinePatchControl {
    private final String imageId;
    /**
     * Set from the thumbnail callback once loading finishes; null until then.
     */
    public Pixmap pixmap;
    private Texture texture;
    private final PictureGalleryScreen galleryScreen;
    /**
     * Set once a load has been requested, so repeated paints don't start a new load each frame.
     */
    private boolean triedToLoadPixmap;
    private final Callback<GalleryImagePicture> clickedCallback;
    /**
     * Shared by all instances: 1 while a thumbnail is being built, 0 otherwise.
     */
    private static final AtomicInteger loadCount = new AtomicInteger();
    /**
     * Page slot used to place this picture horizontally.
     */
    private int index;

    private float pictureWidth;
    private float pictureHeight;

    public GalleryImagePicture(String imageId, PictureGalleryScreen parent, int index, Callback<GalleryImagePicture> clickedCallback) {
        super(parent, 0, 0, ECAssets.get().galleryCanvas);

        this.index = index;
        this.galleryScreen = parent;
        this.imageId = imageId;
        setVisible(false);
        setReceivesInput(BaseControl.ReceivesInput.ALWAYS);

        this.clickedCallback = clickedCallback;

        useRelativePosition = false;
    }

    public float getPictureHeight() {
        return pictureHeight;
    }
    public float getPictureWidth() {
        return pictureWidth;
    }

    public void load() {
        // Builds the thumbnail at the screen's long edge only if no other picture is loading; the
        // counter drops back to 0 before the pixmap is stored.
        if(loadCount.compareAndSet(0, 1)) {
            ECMergedImageCanvas.createThumbnailPixmap(imageId, BaseScreen.getLongEdge(), new Callback<Pixmap>() {
                @Override
                public void callback(Pixmap param) {
                    loadCount.set(0);
                    pixmap = param;
                }
            });
        }
        else {
            // Another load is running, so the tried flag is cleared and the next getPixmap call
            // tries again.
            triedToLoadPixmap = false;
        }
    }
    public Pixmap getPixmap() {
        // Returns null while loading and starts a load on first use, so callers must handle null.
        if(pixmap == null) {
            tryToLoadPixmap();
            return null;
        }
        return pixmap;
    }
    private Texture getTexture() {
        if(texture == null) {
            if(getPixmap() == null) {
                return null;
            }
            texture = new Texture(pixmap);
        }
        return texture;
    }
    private void tryToLoadPixmap() {
        if(triedToLoadPixmap) {
            return;
        }
        triedToLoadPixmap = true;
        load();
    }

    /**
     * Always frees the texture. The pixmap is freed only when asked, so the texture can later be
     * rebuilt from a kept pixmap.
     */
    public void dispose(boolean disposePixmap) {
        if(texture != null) {
            texture.dispose();
            texture = null;
        }
        if(disposePixmap && pixmap != null) {
            pixmap.dispose();
            pixmap = null;
        }
    }
    @Override
    public void paint(ScribbleSpriteBatch spriteBatch, float blendAmount) {
        if(getPixmap() == null) {
            return;
        }
        Texture texture = getTexture();
        if(texture == null) {
            return;
        }

        // Example: a 1000x800 gallery and a 2:1 image give height 560 and width 1120. That exceeds
        // 950, so both are scaled by about 0.848, to 950 by 475.
        float ratio = texture.getWidth() / (float)texture.getHeight();

        // Set size
        pictureHeight = galleryScreen.getHeight() * 0.70f;
        pictureWidth = pictureHeight * ratio;
        if(pictureWidth > galleryScreen.getWidth() * 0.95f) {
            // Ensure not too wide
            float width = galleryScreen.getWidth() * 0.95f;
            float fraction = width / pictureWidth;
            pictureHeight *= fraction;
            pictureWidth *= fraction;
        }

        // Set position: centered on its page, shifted by the gallery scroll offset
        float xPos = (galleryScreen.getWidth() - pictureWidth) * 0.5f + galleryScreen.getPageWidth() * index - galleryScreen.getXOffset();
        float margin = BaseScreen.getSize(0.01f);
        // The frame extends 1% of screen size past the picture on each side horizontally.
        setLeft( xPos - margin );
        setWidth( pictureWidth + margin * 2f );

        // Only draw when on screen
        if(getRight() < 0 || getLeft() > galleryScreen.getWidth()) {
            return;
        }

        // Center vertically
        float yPos = (galleryScreen.getHeight() - pictureHeight) * 0.5f;
        float topMargin = BaseScreen.getSize(0.005f);
        float bottomMargin = BaseScreen.getSize(0.019f);
        // The frame's bottom margin is larger than its top so more of the frame shows under the
        // picture.
        setBottom( yPos - bottomMargin );
        setHeight( pictureHeight + bottomMargin + topMargin );

        // Paint ninepatch
        useRelativePosition = true;
        super.paint(spriteBatch, blendAmount);
        useRelativePosition = false;

        // Paint picture
        spriteBatch.draw( texture,
                xPos,
                // Y is flipped as new y coordinate is at top
                yPos + pictureHeight,
                pictureWidth,
                -pictureHeight
        );
    }

    @Override
    public boolean clicked(int screenX, int screenY, int pointer, int button) {
        // Always consumes the click after handing this picture to the callback.
        clickedCallback.callback(this);
        return true;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
