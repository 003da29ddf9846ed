/*
 * One button in the drawing grid: it shows a drawing's thumbnail with a frame and a status icon,
 * and opens the drawing on click. A long press, or any click while the list is in selection mode,
 * toggles its selection. createThumbnail works off the render thread: it reads a saved PNG, or
 * else loads or downloads the drawing, decodes it and renders it on the render thread, then saves
 * the result as a PNG. The pixmap is turned into a cached texture in paint, with pixmapLock
 * guarding it against the PNG saver. remove and keepThumbnailPixmap synchronize on the item, so a
 * pixmap that arrives after removal is disposed.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.controls.drawing.ImageVersionException;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.flowcontrol.AtomicIntegerLock;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;

public class DrawingListItem extends Button implements ISelectableImage {

   /**
    * Written by the loader thread or the render thread and read in paint; remove disposes it.
    */
   private Pixmap thumbnailPixmap;
   private boolean removed;
   private final AtomicIntegerLock pixmapLock = new AtomicIntegerLock();
   /**
    * Rebuilt in paint from thumbnailPixmap whenever it is missing or the cache has disposed it.
    */
   private DynamicTextureRegion cachedTexture;
   private boolean thumbnailLoadAttempted;
   private final String imageId;
   private boolean selected;
   public Callback<DrawingListItem> selectedChangedCallback;
   private long touchDownTime;
   private boolean ignoreClick;
   /**
    * Set once in the constructor; it picks the lock icon over the pencil in paintEditableIcon.
    */
   boolean isUploaded;

   public DrawingListItem(DrawingList parent, String imageId) {
      super(parent, null, 1);
      this.imageId = imageId;
      ECUser me = ExquisiteCorpseGame.getUserManager().getMe();
      // A null id leaves this false; such items never load thumbnails and are never greyed.
      if (imageId != null) isUploaded = me.isUploaded(imageId);
   }

   public String getImageId() {
      return imageId;
   }

   @Override public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
      if (!isOnScreen()) return;
      if ((cachedTexture == null || cachedTexture.isDisposed()) && thumbnailPixmap != null) {
         // The pixmap may be in use by the thumbnail saver; retry on the next frame if it is locked
         if (pixmapLock.lockNonBlocking()) {
            try {
               cachedTexture = GlCache.getTextureCache("thumbnails").addPixmap(batch, imageId, thumbnailPixmap,
                     getWidth(), getHeight());
               // buttonImage is what the draw call below uses, so the button keeps showing the
               // cached texture.
               buttonImage = cachedTexture;
            } finally {
               pixmapLock.unlock();
            }
         }
         else GdxUtils.requestRendering();
      }
      // In selection mode, unselected drawings are greyed so the selected ones stand out.
      if (getList().isSelectingItems() && !isSelected() && imageId != null) batch.setColor(Color.GRAY);
      else batch.setColor(Color.WHITE);
      if (buttonImage != null) {
         // Drawn at 0.8 scale so the thumbnail sits inside the frame that paintFrame draws at full
         // scale.
         batch.draw(buttonImage, getScreenLeft(), getScreenBottom(), getWidth() * xOrigin, getHeight() * yOrigin,
               getWidth(), getHeight(), downScale * xScale * 0.8f, downScale * yScale * 0.8f, 0);
      }
   }

   public void paintFrame(SpriteBatch batch) {
      if (!isOnScreen()) return;
      if (getList().isSelectingItems() && !isSelected() && imageId != null) batch.setColor(Color.GRAY);
      else batch.setColor(Color.WHITE);
      batch.draw(ECAssets.get().imageFrame, getScreenLeft(), getScreenBottom(), getWidth() * xOrigin,
            getHeight() * yOrigin,
            getWidth(), getHeight(), downScale * xScale, downScale * yScale, 0);
   }

   public void paintEditableIcon(SpriteBatch batch) {
      if (!isOnScreen()) return;
      batch.setColor(Color.WHITE);
      TextureRegion icon;
      // The tick wins over everything else; in selection mode unselected items show no icon;
      // otherwise not-uploaded drawings get a pencil and uploaded ones a lock.
      if (selected) icon = ECAssets.get().selectedTick;
      else if (getList().isSelectingItems()) icon = null;
      else if (!isUploaded) icon = ECAssets.get().pencilIcon;
      else icon = ECAssets.get().lockIcon;
      if (icon != null) {
         float iconWidth = getWidth() * 0.2f;
         float iconHeight = BaseScreen.getScaledHeight(iconWidth, icon);
         // The icon is 20% of the item width and 85% of it lies inside the top-right corner: for
         // an item 300 wide, the icon is 60 wide and starts 249 from the left edge.
         batch.draw(icon, getScreenLeft() + getWidth() - iconWidth * 0.85f,
               getScreenBottom() + getHeight() - iconHeight * 0.85f, iconWidth, iconHeight);
      }
   }

   @Override public boolean update(float delta) {
      // A long press selects the item and swallows the following click
      if (touchDownTime > 0 && touchDownTime + GalleryItem.TOUCH_SELECT_TIME_MS < TimeUtils.millis()) {
         // Runs on every update while the press is held past the limit; repeat calls do nothing
         // because setSelected ignores unchanged values.
         setSelected(true);
         ignoreClick = true;
      }
      // Keeps reporting true while a press is pending, so the timer check above keeps running.
      return super.update(delta) || touchDownTime > 0;
   }

   @Override public boolean clicked(int x, int y, int pointer, int button) {
      if (ignoreClick) {
         ignoreClick = false;
         return true;
      }
      // While the list is in selection mode, a click only toggles selection; otherwise it moves to
      // a DrawScreen that continues this drawing.
      if (selected || getList().isSelectingItems()) setSelected(!selected);
      else {
         ((ContainerScreen) parent.getParent()).transitionToScreen(DrawScreen.continueDrawing(imageId));
      }
      return true;
   }

   @Override public boolean touchLeave(int x, int y, int pointer, int button) {
      // Sliding off the button cancels a pending long press.
      touchDownTime = 0;
      return super.touchLeave(x, y, pointer, button);
   }

   @Override public void setButtonDown(boolean buttonDown) {
      if (!buttonDown) touchDownTime = 0;
      super.setButtonDown(buttonDown);
   }

   @Override public synchronized void remove() {
      // Set before the pixmap is disposed; keepThumbnailPixmap holds the same lock, so a pixmap
      // that arrives later sees the flag and is disposed.
      removed = true;
      if (thumbnailPixmap != null) {
         try {thumbnailPixmap.dispose();}
         catch (Exception ignored) {}
      }
      super.remove();
   }

   private DrawingList getList() {
      return ((DrawingList) parent);
   }

   public boolean needsThumbnail() {
      // Once an attempt has been made, this stays false even if the texture is later disposed;
      // paint then rebuilds the texture from the kept pixmap.
      return isOnScreen() && imageId != null && cachedTexture == null && !thumbnailLoadAttempted;
   }

   public void createThumbnail(final Callback<Pixmap> pixmapCallback) {
      GwtHelper.get().runThreaded(new Runnable() {
         @Override public void run() {
            createThumbnailThread(pixmapCallback);
         }
      }, "load-thumbnail", true, false);
   }

   private void createThumbnailThread(final Callback<Pixmap> pixmapCallback) {
      FileHandle file = DrawScreen.getThumbnailPngFile(imageId);
      // Fast path: a PNG saved by an earlier run skips decoding and rendering.
      if (file != null && file.exists()) {
         try {
            Pixmap pixmap = new Pixmap(file);
            pixmapCallback.callback(pixmap);
            keepThumbnailPixmap(pixmap);
            return;
         }
         catch (Exception e) {e.printStackTrace();}
      }
      // Reached when there is no PNG or it failed to decode; the drawing data is used to render a
      // new thumbnail.
      DrawScreen.loadOrDownloadImage(imageId, new Callback<byte[]>() {
         @Override public void callback(byte[] saveData) {
            if (saveData != null) {
               try {
                  // A version error or undecodable data falls through to the null callback, which
                  // makes DrawingList remove the item.
                  DrawingData image = DrawingReader.getDrawing(saveData);
                  if (image != null) {
                     image.preCalculateDrawPoints();
                     // Records the id and the drawing's timestamp locally before rendering.
                     LocalData.get().addImageId(imageId, image.timestamp);
                              createThumbnailOnUiThread(image, pixmapCallback);
                              GdxUtils.requestRendering();
                     return;
                  }
               }
               catch (ImageVersionException e) {e.printStackTrace();}
            }
            pixmapCallback.callback(null);
         }
      });
   }

   /** A pixmap that arrives after remove() is disposed instead of kept. */
   private synchronized boolean keepThumbnailPixmap(Pixmap pixmap) {
      // Returns whether the pixmap was kept, so callers skip saving a pixmap that has been
      // disposed.
      if (removed && pixmap != null) pixmap.dispose();
      else thumbnailPixmap = pixmap;
      return !removed;
   }

   private void createThumbnailOnUiThread(final DrawingData drawingData, final Callback<Pixmap> pixmapCallback) {
      if (drawingData != null) {
         Gdx.app.postRunnable(new Runnable() {
            @Override public void run() {
               // The thumbnail is rendered at the item's current width, rounded to whole pixels.
               DrawScreen.createThumbnail(drawingData, ECAssets.get().softCircle,
                     Math.round(getWidth()), new Callback<Pixmap>() {
                  @Override public void callback(Pixmap pixmap) {
                     // The lock is passed to the saver so paint never uploads the pixmap while it
                     // is being written out.
                     if (keepThumbnailPixmap(pixmap)) DrawScreen.saveThumbnailToPng(imageId, thumbnailPixmap, pixmapLock);
                     pixmapCallback.callback(pixmap);
                  }
               });
            }
         });
      }
      else pixmapCallback.callback(thumbnailPixmap);
   }

   @Override public boolean touchUp(int x, int y, int pointer, int button) {
      touchDownTime = 0;
      return super.touchUp(x, y, pointer, button);
   }

   @Override public boolean touchDown(int x, int y, int pointer, int button) {
      // The long-press timer starts only for unselected items; on a selected item a click
      // deselects it instead.
      if (!selected) touchDownTime = TimeUtils.millis();
      return super.touchDown(x, y, pointer, button);
   }

   public void setThumbnailLoadAttempted(boolean thumbnailLoadAttempted) {
      this.thumbnailLoadAttempted = thumbnailLoadAttempted;
   }

   public boolean isSelected() {
      return selected;
   }

   @Override public void setSelected(boolean selected) {
      // Ignores unchanged values, so the list's callback fires only on a real change.
      if (this.selected == selected) return;
      this.selected = selected;
      if (selectedChangedCallback != null) selectedChangedCallback.callback(this);
   }

   @Override public void deleteImage() {
      // Put on the ignore list before the files go, so a sync running meanwhile does not re-add
      // it; deleting them runs in the background.
      LocalData.get().addIgnoreImageId(getImageId());
      GwtHelper.get().runThreaded(new Runnable() {
         @Override public void run() {
            deleteDataThread();
         }
      }, "delete-data", false, false);
   }

   private void deleteDataThread() {
      GwtHelper.get().deleteFile("./data/images/" + imageId + ".png");
      GwtHelper.get().deleteFile("./data/images/" + imageId + ".eci");
   }
}
