package com.solvetor.gamebase.controls.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.reflection.ReflectedConstructor;

/**
 * A tutorial made of popup message pages loaded from JSON
 */
public class Tutorial<T extends TutorialPage> extends BaseControl {
    private static final String TAG = "Tutorial";

    //Json values
    public Array<T> pages;


    private TutorialDialog currentDialog;
    private Button skipButton;

    private boolean skipped;
    private int currentPageIndex=0;
    private Class<? extends TutorialDialog> dialogClass;
    private boolean finished = false;
    private boolean initialised;

    /**
     * Callback fires when tutorial is finished - either through skipping or by finishing all pages
     */
    public Callback<Tutorial<T>> finishedCallback;

    /**
     * Callback fires when new page is created
     */
    public Callback<Tutorial<T>> newPageCallback;

    /**
     * Prevents a second tutorial being started while one is still being created
     */
    private static boolean tutorialBeingCreated;


    /**
     * Parse or wiring errors are logged, not thrown, and the first dialog is still posted if a page exists. Pages
     * are numbered 0 to n-1 in array order, which isFirstPage and isLastPage rely on.
     */
    public Tutorial(final Container parent, Button skipButton,
                    String jsonString,
                    Class <? extends TutorialPage> pageClass,
                    Class <? extends TutorialDialog> dialogClass) {
        super(parent);
        this.skipButton = skipButton;
        this.dialogClass = dialogClass;
        try {
            pages = JsonManager.<T>getArray(jsonString, (Class<T>) pageClass, getClass());
            int pageIndex=0;
            for (int i=0;i<pages.size;i++) {
                TutorialPage page = pages.get(i);
                page.initialise(parent, this);
                page.setPageIndex(pageIndex++);
            }

            if (skipButton!=null) {
                skipButton.addClickListener(new ButtonListener() {
                    @Override
                    public boolean clicked(BaseControl control) {
                        // Clicks while no dialog is shown, or once finished, are ignored. The skipped flag must be
                        // set before internalNextPage so the index jumps past every page, no
                        // further dialog is created, and finish is reported at once.
                        if (currentDialog != null && !isFinished()) {
                            skipped = true;
                            internalNextPage();
                            lastPageClosed();
                        }
                        return super.clicked(control);
                    }
                });
            }

        } catch (Exception error) {
            ErrorHandler.logError(error, true);
            if (pages == null) pages = new Array<T>();
        }

        //Post the creation of the dialog until after initialise has happened.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (getCurrentPage() != null) createDialog();
            }
        });

        initialised = true;
    }

    /**
     * Loads a tutorial from a JSON file and creates it
     * @param tutorialCallback - Callback when the tutorial is loaded
     */
    public static void begin(final Container parent,
                             final Button skipButton,
                             final String tutorialJsonFilePath,
                             final Class<? extends TutorialPage> pageClass,
                             final Class<? extends TutorialDialog> dialogClass,
                             final Callback<Tutorial<? extends TutorialPage>>tutorialCallback) {
        // Only one tutorial may load at a time. A second request gets a null callback straight
        // away and loads nothing.
        if (tutorialBeingCreated) {
            if (tutorialCallback!=null)tutorialCallback.callback(null);
            return;
        }

        tutorialBeingCreated=true;

        // The file is read off the render thread and the tutorial is built back on it. If the file
        // is missing, the flag is cleared and the callback never fires.
        GwtHelper.get().runThreaded(new Runnable() {
            @Override
            public void run() {
                final FileHandle file = Gdx.files.internal(tutorialJsonFilePath);
                if (!file.exists()) {
                    Logger.error(TAG, "Tutorial File Not Found " + tutorialJsonFilePath, false);
                    tutorialBeingCreated=false;
                    return;
                }

                final String tutorialFileContents = file.readString("UTF-8");


                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Tutorial tutorial = new Tutorial(parent, skipButton, tutorialFileContents, pageClass, dialogClass);
                            if (tutorialCallback != null) tutorialCallback.callback(tutorial);
                        } finally {
                            // The flag is cleared even if the constructor or the callback throws,
                            // so later tutorials can still begin.
                            tutorialBeingCreated = false;
                        }
                    }
                });
            }
        }, "load-tutorial", false, false);
    }

    public boolean isFinished() {
        // True once skipped, finished, or past the last page.
        return finished || currentPageIndex>=pages.size;
    }

    @Override
    public boolean update(float delta) {
        // update does nothing until the constructor has finished.
        if (!initialised)return true;

        T currentPage = getCurrentPage();

        //Move skip button to right to make space for skip button at bottom
        if (currentDialog!=null && (isSkipped() || isFinished()) && skipButton !=null) {
            // The skip button's right edge follows the dialog's movement progress, e.g. progress
            // 0.5 on width 800 puts it at 400.
            skipButton.setRight(getWidth()*currentDialog.getMovementProgress());
        }

        //Remove actors when animation has finished
        if (isFinished()) {
            // The tutorial and skip button are removed only after the last dialog has closed, so
            // its closing animation still plays.
            if (currentDialog == null || currentDialog.isClosed()) {
                if (skipButton != null) skipButton.remove();
                remove();
            }
        }

        //Make the page update - required for posting custom events on timers etc
        boolean pageUpdated = false;
        if (currentPage != null) {
            pageUpdated = currentPage.update(delta);
        }

        // Returns whether the current page is waiting to advance.
        return pageUpdated;
    }

    /**
     * When the tutorial dialog is done the buttons need to be moved to front of it
     */
    @Override
    public void moveToFront() {
        super.moveToFront();
        if (currentDialog!=null)currentDialog.moveToFront();
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float delta) {

    }

    public T getCurrentPage() {
        if (currentPageIndex>=pages.size)return null;
        return pages.get(currentPageIndex);
    }

    public void nextPage() {
        // With no pause the next page shows now. Otherwise the page counts down its pause in
        // update and calls nextPage again once it reaches zero.
        if (getCurrentPage().getPauseBeforeNextPage()<=0) {
            internalNextPage();
        } else {
            getCurrentPage().setReadyForNextPage(true);
        }
    }

    /**
     * The current page is finished and its dialog closed before the index moves, so pageFinished
     * runs on the page that was shown.
     */
    private void internalNextPage() {
        if (currentDialog!=null) {
            if (getCurrentPage()!=null)getCurrentPage().pageFinished();
            currentDialog.close();
        }

        if (skipped) {
            // The index becomes Integer.MAX_VALUE rather than the page count, so getCurrentPage
            // returns null and isFinished is true whatever the number of pages.
            currentPageIndex = Integer.MAX_VALUE;
        } else {
            currentPageIndex++;
        }

        if (getCurrentPage()!=null) createDialog();
    }

    /**
     * A current page must exist here. The dialog class needs a (ContainerScreen, TutorialPage)
     * constructor, otherwise this throws.
     */
    private void createDialog() {
        ReflectedConstructor constructor = ReflectedConstructor.getInstance(dialogClass);
        constructor.addParameter(ContainerScreen.class, parent);
        constructor.addParameter(TutorialPage.class, getCurrentPage());
        if (!constructor.constructorExists()) {
            throw new RuntimeException("Tutorial dialog descendants need a constructor that takes the parameters (ContainerScreen parent, TutorialPage page)");
        }

        // pageStarted runs before the dialog is constructed, so the page can set itself up before
        // the dialog reads it.
        getCurrentPage().pageStarted();

        //Build the message!
        currentDialog = (TutorialDialog) constructor.createInstance();
        currentDialog.setName("tutorial-dialog-"+currentPageIndex);
        if (newPageCallback != null) newPageCallback.callback(this);
    }

    @Override
    public void screenResized() {
        super.screenResized();
    }

    public int getPageCount() {
        return pages.size;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void lastPageClosed() {
        // A skipped tutorial's dialog reports again when it closes; the finish is reported once.
        if (finished) return;
        finished=true;
        if (finishedCallback!=null)finishedCallback.callback(this);
    }

    /** Get the current page's step id - useful for tracking if a particular step is getting high drop off rates. */
    public String getPageId() {
        String pageId = null;
        if (getCurrentPage() != null) {
            pageId = getCurrentPage().getPageId();
        }

        // Never returns null; it gives an empty id when there is no current page or no id.
        if (pageId == null) {
            pageId = "";
        }

        return pageId;
    }

    public int getCurrentPageIndex() {
        // Returns -1 once the tutorial is past its last page or skipped.
        if (getCurrentPage() == null) {
            return -1;
        }

        return getCurrentPage().getPageIndex();
    }
}
