/*
 * Shows one thumbnail tile in the gallery overview, supporting open, long-press selection and
 * deletion. On the first on-screen paint with a known width, a background thread tries to read a
 * saved PNG thumbnail; otherwise it posts a task to the UI thread that renders the thumbnail from
 * the merged image and saves it as PNG. A static flag lets only one tile create its thumbnail at a
 * time, and pixmapLock keeps the texture upload and the PNG save from using the pixmap together.
 * setThumbnailPixmap and remove synchronize on the tile, so a pixmap that arrives after removal is
 * disposed.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.exquisitecorpse.screens.GalleryOverviewScreen;
import com.solvetor.exquisitecorpse.screens.PictureGalleryScreen;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.flowcontrol.AtomicIntegerLock;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class GalleryItem extends Button implements ISelectableImage {

    private final String mergedImageId;
    private final GalleryOverviewScreen galleryScreen;
    private final String shortId;
    private boolean selected;
    private Pixmap thumbnailPixmap;
    private DynamicTextureRegion cachedTexture;
    /**
     * Shared with the PNG save so the pixmap is not uploaded to the texture cache while it is
     * being written.
     */
    private final AtomicIntegerLock pixmapLock = new AtomicIntegerLock();
    public Callback<GalleryItem> selectedChangedCallback;
    /**
     * Fraction of the tile width the thumbnail may fill; the rest leaves room for the shadow.
     */
    public static final float THUMBNAIL_FILL_AREA = 0.92f;
    /**
     * Static 0/1 flag that lets only one tile create its thumbnail at a time.
     */
    private static final AtomicInteger thumbnailsBeingCreatedLock = new AtomicInteger();
    /**
     * Stays false while another tile holds the creation flag, so the next paint retries.
     */
    private boolean triedCreatingPixmap = false;
    private boolean removed;
    /**
     * Set when a long press selects the tile, so the click that follows release does not toggle it
     * back.
     */
    private boolean ignoreClick;
    /**
     * Time of the current press in ms, or 0 when no touch is held.
     */
    private long touchDownTime;
    public static final int TOUCH_SELECT_TIME_MS = 500;
    public GalleryItem(GalleryOverviewScreen parent, String mergedImageId, String shortId) {
        super(parent, BaseAssets.get().dot, 1f);
        this.mergedImageId = mergedImageId;
        this.galleryScreen = parent;
        this.shortId = shortId;
    }

    @Override
    public boolean touchLeave(int screenX, int screenY, int pointer, int button) {
        // Sliding off the tile cancels the long press.
        touchDownTime = 0;
        return super.touchLeave(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchDownTime = TimeUtils.millis();
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        touchDownTime = 0;
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public void screenResized() {
        super.screenResized();
    }

    @Override
    public boolean update(float deltaSec) {
        // Selection using touch timer
        if(touchDownTime > 0 && touchDownTime + TOUCH_SELECT_TIME_MS < TimeUtils.millis()) {
            setSelected(true);
            ignoreClick = true;
        }
        return super.update(deltaSec) || touchDownTime > 0;
    }
    @Override
    public void paint(ScribbleSpriteBatch spriteBatch, float blendAmount) {
        if(!isOnScreen()) {
            return;
        }
        createPixmapIfRequired();
        // Size of the thumbnail within the item
        float width = 0, height = 0;
        if(thumbnailPixmap != null) {
            width = getWidth() * THUMBNAIL_FILL_AREA;
            float ratio = thumbnailPixmap.getWidth() / (float) thumbnailPixmap.getHeight();
            // For a 100-wide tile the width is 92. A ratio of 2 gives 92x46; a ratio of 0.5 gives
            // 46x92.
            float potentialWidth = width * ratio;
            if (potentialWidth > width) {
                // Wider than tall so reduce height
                height = width / ratio;
            } else {
                height = width;
                width = potentialWidth;
            }

            if (cachedTexture == null || cachedTexture.isDisposed()) {
                // If the PNG save holds the lock, the upload is skipped and another frame is
                // requested so it is tried again.
                if(pixmapLock.lockNonBlocking()) {
                    try {
                        // Uploads into the shared "thumbnails" cache under the merged image id at
                        // the fitted size.
                        cachedTexture = GlCache.getTextureCache("thumbnails").addPixmap(spriteBatch, mergedImageId, thumbnailPixmap, width, height);
                    }
                    finally {
                        pixmapLock.unlock();
                    }
                }
                else {
                    // Request next frame so that pixmap can be processed
                    GdxUtils.requestRendering();
                }
            }
        }

        // Draw shadow box
        float shadowSize = getWidth() * (1f - THUMBNAIL_FILL_AREA) * 0.3f;
        spriteBatch.setColor(0, 0, 0, 0.25f);
        spriteBatch.draw( ECAssets.get().dot, getScreenLeft() + shadowSize, getScreenBottom() + shadowSize, getWidth() - shadowSize * 2, getHeight() - shadowSize * 2);
        spriteBatch.setColor(Color.WHITE);

        if(cachedTexture != null) {
            // Centres the thumbnail in the tile; y is measured down from the top edge.
            float xOffset = getScreenLeft() + (getWidth() - width) * 0.5f;
            float yOffset = getScreenTop() - (getHeight() - height) * 0.5f;

            // Paint pixmap
            if(galleryScreen.isSelectingItems() && !selected) {
                // Make un-selected images darker when selecting
                spriteBatch.setColor(Color.GRAY);
            }
            // Negative width offset and height flip the image vertically. The image is drawn about
            // its centre and scaled by downScale.
            spriteBatch.draw(cachedTexture, xOffset, yOffset, 0.5f * width, -0.5f * height, width, -height, 1f * downScale, 1f * downScale, 0);
            spriteBatch.setColor(Color.WHITE);

            if (selected) {
                // Draw selected tick mark
                float tickWidth = 0.1f * getWidth();
                float tickHeight = BaseScreen.getScaledHeight(tickWidth, ECAssets.get().selectedTick);
                spriteBatch.draw(ECAssets.get().selectedTick,
                        xOffset + width - tickWidth * 0.85f,
                        yOffset - tickHeight * 0.85f,
                        tickWidth, tickHeight
                );
            }
        }
    }
    private void createPixmapIfRequired() {
        // Skipped until layout gives a width, because the created thumbnail's size comes from the
        // tile width.
        if(getWidth() <= 0) {
            return;
        }
        if(!triedCreatingPixmap) {
            // Returns without marking an attempt, so a busy flag only delays this tile.
            if(!thumbnailsBeingCreatedLock.compareAndSet(0, 1)) {
                return;
            }
            // Create pixmap
            triedCreatingPixmap = true;
            // Create pixmap thread
            GwtHelper.get().runThreaded(new Runnable() {
                @Override
                public void run() {
                    // Try to create thumbnail from png
                    if(loadThumbnailFromPng()) {
                        return;
                    }
                    // Need to create thumbnail from image ids on UI thread
                    createThumbnailOnUiThread();
                }
            }, "load-thumbnail", false, false);
        }
    }
    private boolean loadThumbnailFromPng() {
        // Saved PNGs are not used on WebGL; finding a PNG frees the creation flag before the file
        // is read.
        if(!GdxUtils.isWebGl() && GwtHelper.get().fileExists(getThumbnailFilePath())) {
            thumbnailsBeingCreatedLock.set(0);
            setThumbnailPixmap( new Pixmap(GwtHelper.get().localFile(getThumbnailFilePath())));
            return true;
        }
        return false;
    }
    private String getThumbnailFilePath() {
        return DrawScreen.getThumbnailFilePath(shortId);
    }
    private void createThumbnailOnUiThread() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The flag is freed when the UI task starts, so the next tile can begin.
                thumbnailsBeingCreatedLock.set(0);
                ECMergedImageCanvas.createThumbnailPixmap(mergedImageId, getWidth() * THUMBNAIL_FILL_AREA, new Callback<Pixmap>() {
                    @Override
                    public void callback(Pixmap param) {
                        // A null result stores nothing, and because the attempt is already marked,
                        // no retry follows.
                        if(param != null) {
                            // A removed item's pixmap is disposed at once, so it is not saved.
                            if(!GdxUtils.isWebGl() && !removed) {
                                // Save to png
                                DrawScreen.saveThumbnailToPng(shortId, param, pixmapLock);
                            }

                            // Set pixmap
                            setThumbnailPixmap( param );
                        }
                    }
                });
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // The callback fires only when the selection really changes.
        if(this.selected == selected) {
            return;
        }
        this.selected = selected;
        if(selectedChangedCallback != null) {
            selectedChangedCallback.callback(this);
        }
    }

    @Override
    public void deleteImage() {
        // Removes the image from the user's completed images at once; file deletion then runs on a
        // separate thread.
        ExquisiteCorpseGame.getUserManager().getMe().deleteCompletedImage(mergedImageId);

        GwtHelper.get().runThreaded(new Runnable() {
            @Override
            public void run() {
                deleteDataThread();
            }
        }, "delete-data", false, false);
    }
    private void deleteDataThread() {
        GwtHelper.get().deleteFile( getThumbnailFilePath() );
        // Also delete segment images that are not kept in local data
        String[] segIds = GwtHelper.get().split(mergedImageId, "&");
        Array<String> localImageIds = LocalData.get().getImageIds();
        for(String segId : segIds) {
            if(localImageIds.contains(segId, false)) {
                continue;
            }
            GwtHelper.get().deleteFile( DrawScreen.getImageFilePath(segId) );
        }
    }

    @Override
    public boolean clicked(int screenX, int screenY, int pointer, int button) {
        // Consumes the single click that follows a long-press selection.
        if(ignoreClick) {
            // Click caused by selection during touch hold
            ignoreClick = false;
            return true;
        }
        // Outside selection mode an unselected tile opens its image in the picture gallery.
        if(!selected && !galleryScreen.isSelectingItems()) {
            // Open individual image in picture gallery
            ContainerScreen screen = (ContainerScreen)ScribbleGame.getGame().getScreen();
            screen.transitionToScreen( new PictureGalleryScreen(mergedImageId) );

            return super.clicked(screenX, screenY, pointer, button);
        }
        // Selection toggles only once the thumbnail texture exists.
        if(cachedTexture != null) {
            setSelected(!selected);
        }
        return true;
    }

    private void setThumbnailPixmap(Pixmap thumbnailPixmap) {
        synchronized (this) {
            // A pixmap arriving after removal is freed at once instead of stored.
            if(removed) {
                thumbnailPixmap.dispose();
                return;
            }
            this.thumbnailPixmap = thumbnailPixmap;
        }
    }

    @Override
    public void remove() {
        super.remove();
        // Shares the lock with setThumbnailPixmap, so a pixmap cannot be stored after this
        // disposal.
        synchronized (this) {
            removed = true;
            if(thumbnailPixmap != null) {
                thumbnailPixmap.dispose();
                thumbnailPixmap = null;
            }
        }
    }
}
