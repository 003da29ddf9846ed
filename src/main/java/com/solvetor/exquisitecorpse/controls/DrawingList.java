/*
 * Shows the user's drawings as a scrolling grid of square thumbnails and tracks which are
 * selected. Items enter by id through addItem or insertNewDrawingListItems, and positionItems lays
 * them out row by row. update fills in thumbnails lazily, starting at most one load at a time and
 * leaving isLoadingThumbnail set until that load reports back on the render thread. Selecting the
 * first item opens a SelectedImageActionDialog and deselecting the last one closes it. addedIds
 * mirrors the ids in items so that a sync never adds the same drawing twice.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogListener;
import com.solvetor.gamebase.controls.dialogs.ScrollPanel;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.gdx.GdxUtils;

import java.util.HashSet;

public class DrawingList extends ScrollPanel implements ISelectableImageList {

   /**
    * Not a column count itself: screenResized divides the panel width by BaseScreen.getSize of its
    * reciprocal and rounds the result to get columnCount.
    */
   public static final float THUMBNAILS_PER_ROW = 3;
   private final Array<DrawingListItem> items = new Array<>();
   /**
    * True from the moment update starts a load until loadNextThumbnail finds nothing to load or
    * the posted load result clears it; while it is true, update starts no new load.
    */
   private boolean isLoadingThumbnail;
   private boolean isSelectingItems;
   private int columnCount;
   private SelectedImageActionDialog selectedImageActionDialog;
   /**
    * Kept in step with items by addItem and removeItem, so insertNewDrawingListItems can skip
    * known ids in constant time.
    */
   private final HashSet<String> addedIds = new HashSet<>();

   public DrawingList(Container parent, float width, float height) {
      super(parent, null, width, height);
   }

   public boolean isSelectingItems() {
      return isSelectingItems;
   }

   @Override public boolean update(float delta) {
      if (!isLoadingThumbnail) {
         isLoadingThumbnail = true;
         loadNextThumbnail();
      }
      return super.update(delta);
   }

   // Loads thumbnails one at a time; the flag is cleared once the current load finishes
   private void loadNextThumbnail() {
      // Picks the first item in list order that needs a thumbnail; needsThumbnail is false off
      // screen, so hidden items wait until they are scrolled into view.
      for (int i = 0; i < items.size; i++) {
         DrawingListItem image = items.get(i);
         if (image.needsThumbnail()) {
            tryToLoadThumbnail(image);
            return;
         }
      }
      // Nothing needs loading, so the next update scans again.
      isLoadingThumbnail = false;
   }

   @Override public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
      super.paint(batch, parentAlpha);
      // Frames are drawn after the panel's own painting, so they sit over the thumbnails; icons
      // come later still, in finishedPainting.
      for (int i = 0; i < items.size; i++) items.get(i).paintFrame(batch);
   }

   @Override public void finishedPainting(ScribbleSpriteBatch batch, float parentAlpha) {
      for (int i = 0; i < items.size; i++) items.get(i).paintEditableIcon(batch);
      super.finishedPainting(batch, parentAlpha);
   }

   private void tryToLoadThumbnail(final DrawingListItem item) {
      // Marked before the load starts, so a failing or slow load is never picked again by
      // loadNextThumbnail.
      item.setThumbnailLoadAttempted(true);
      item.createThumbnail(new Callback<Pixmap>() {
         @Override public void callback(final Pixmap pixmap) {
            // The load answers from its own thread, so the list changes on the render thread. A
            // thumbnail that cannot be produced drops the item. removeItem also deletes the
            // image's local record.
            Gdx.app.postRunnable(new Runnable() {
               @Override public void run() {
                  if (pixmap == null) removeItem(item);
                  // Clearing the flag here is what lets the next update start the following load.
                  isLoadingThumbnail = false;
                  GdxUtils.requestRendering();
               }
            });
         }
      });
   }

   @Override public void screenResized() {
      // Worked example: with a width of 900 and getSize returning 300, this gives 3 columns.
      columnCount = Math.round(getWidth() / BaseScreen.getSize(1f / THUMBNAILS_PER_ROW));
   }

   public void addItem(String imageId) {
      DrawingListItem item = new DrawingListItem(this, imageId);
      item.selectedChangedCallback = new Callback<DrawingListItem>() {
         @Override public void callback(DrawingListItem image) {
            // Recounts over all items on every change, so selection mode ends exactly when the
            // last item is deselected.
            isSelectingItems = countSelectedItems() > 0;
            // At most one dialog is open; the closed listener below resets the field, which allows
            // a new dialog later.
            if (isSelectingItems && selectedImageActionDialog == null) showSelectedImageActionDialog();
            else if (!isSelectingItems && selectedImageActionDialog != null) selectedImageActionDialog.close();
         }
      };
      items.add(item);
      addedIds.add(item.getImageId());
   }

   private void showSelectedImageActionDialog() {
      selectedImageActionDialog = new SelectedImageActionDialog((ContainerScreen) parent, this);
      selectedImageActionDialog.addClosedListener(new DialogListener() {
         @Override public boolean closed(Dialog dialog) {
            selectedImageActionDialog = null;
            return true;
         }
      });
   }

   private int countSelectedItems() {
      int count = 0;
      for (DrawingListItem item : items) {
         if (item.isSelected()) count++;
      }
      return count;
   }

   public void insertNewDrawingListItems() {
      // The user's uploaded drawings, as a sync brings them (e.g. after a restore); deleted ones are skipped.
      Array<String> imageIds = ExquisiteCorpseGame.getUserManager().getMe().getImageSegmentList().getIdList();
      for (int i = 0; i < imageIds.size; i++) {
         String imageId = imageIds.get(i);
         // Skips ids already shown, ids starting with "~" and ids on the local ignore list, which
         // deleteImage adds to.
         if (addedIds.contains(imageId) || imageId.startsWith("~") || LocalData.get().isIgnoredId(imageId)) continue;
         insertItem(imageId);
      }
      positionItems();
   }

   private void insertItem(String imageId) {
      addItem(imageId);
      // addItem appends, so the new item is popped off the end and put first; taking ids A then B,
      // B ends up first.
      items.insert(0, items.pop());
   }

   public void positionItems() {
      // Recomputes columnCount from the current width before the layout uses it.
      screenResized();
      float padding = BaseScreen.getSize(0.01f);
      float sideMargin = getWidth() * 0.05f;
      // Worked example: width 1000 leaves 900 after two 50 margins, so 3 columns give cells 300
      // wide, each item 300 minus twice the padding.
      float itemWidth = (getWidth() - sideMargin * 2) / columnCount;
      float itemHeight = itemWidth;
      int column = 0;
      int row = 0;
      for (int i = 0; i < items.size; i++) {
         DrawingListItem item = items.get(i);
         item.setWidth(itemWidth - padding * 2);
         item.setHeight(item.getWidth());
         item.setLeft(itemWidth * column + sideMargin + padding);
         // Rows grow downward from a bottom of 0, so later rows get negative bottoms and the
         // scroll bounds are fitted to them below.
         item.setBottom(-itemHeight * row);
         column++;
         if (column >= columnCount) {
            row++;
            column = 0;
         }
      }
      setScrollBoundsToChildren(4 * padding, 20 * padding);
   }

   public int imageCount() {
      return items.size;
   }

   @Override public Array<ISelectableImage> getSelectedItems() {
      Array<ISelectableImage> selected = new Array<>();
      for (int i = 0; i < items.size; i++) {
         DrawingListItem item = items.get(i);
         if (item.isSelected()) selected.add(item);
      }
      return selected;
   }

   @Override public void removeItem(ISelectableImage item) {
      DrawingListItem drawingItem = (DrawingListItem) item;
      // Detaches the item before the list drops it and re-lays out the rest; the local record goes
      // next, and freeing the id lets a later sync add it back unless it is ignored.
      drawingItem.remove();
      items.removeValue(drawingItem, true);
      positionItems();
      LocalData.get().removeImage(drawingItem.getImageId());
      addedIds.remove(drawingItem.getImageId());
   }

   @Override public void deselectAll() {
      for (int i = 0; i < items.size; i++) {
         DrawingListItem image = items.get(i);
         image.setSelected(false);
      }
   }

   public void releaseAllItems() {
      for (int i = 0; i < items.size; i++) {
         DrawingListItem image = items.get(i);
         // Clearing the pressed state also resets each item's touchDownTime, which cancels any
         // pending long press.
         image.setButtonDown(false);
      }
   }
}
