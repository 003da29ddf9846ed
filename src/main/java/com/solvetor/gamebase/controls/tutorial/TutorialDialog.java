package com.solvetor.gamebase.controls.tutorial;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.HighlightControlPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialogBuilder;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.controls.visual.FadeSheet;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.reflection.ReflectedConstruction;
import com.solvetor.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A dialog with a pointer that tells players how to use something
 */
public abstract class TutorialDialog extends IconDialog implements ReflectedConstruction {
    /** Name of the fade sheet shared by all tutorial dialogs */
    private static final String TUTORIAL_FADE_SHEET = "tutorial-fade-sheet";
    private FadeSheet fadeSheet;
    private Container rootParent;

    private boolean allowedControlsDisabled;
    private final HighlightControlPainter highlightControlPainter = new HighlightControlPainter();
    private final HashMap<BaseControl, BaseControl.ReceivesInput> controlInputOriginalState = new HashMap<>();

    protected TextButton okButton;
    private boolean isReposition=false;

    private final TutorialPage page;
    private final long displayTime;
    /** A unique identifier for this page, useful for event tracking. */
    public final String pageId;

    protected TutorialDialog(final ContainerScreen parent, float width, NinePatchControl.Textures ninePatchTextures, final TutorialPage page, StrokeFontHelper.Settings messageTextSettings) {
        super(new IconDialogBuilder()
                    .setParent(parent)
                    .setWidth(width)
                    .setNinPatchTexture(ninePatchTextures)
                    .setMessage(page.getLocalisedText())
                    .setIconLayout(IconLayout.NONE)
                    .setMessageFontSettings(messageTextSettings)
                    .setModal(page.isModal())
                    );

        // A fixed page size above zero overrides the builder's width or height after scaling
        // through BaseScreen.getSize.
        if (page.getWidth()>0) setWidth(BaseScreen.getSize(page.getWidth()));
        if (page.getHeight()>0)setHeight(BaseScreen.getSize(page.getHeight()));
        setDialogOpenOscillations(0);
        this.page = page;

        //If tutorial page needs a button then instantiate that
        if (!StringUtils.isNullOrEmpty(page.getButtonText())) {
            okButton = setUpOkButton(page.getButtonText());

            // A subclass must return a button whenever the page has button text, or construction
            // fails.
            if (okButton==null) {
                Logger.log("TutorialDialog", "'buttonText' set with no OK buton set up in 'setUpOkButton'");
                throw new RuntimeException("'buttonText' set with no OK buton set up in 'setUpOkButton'");
            }

            okButton.useTextureCache = false;

            okButton.addClickListener(new ButtonListener() {
                @Override
                public boolean clicked(BaseControl control) {
                    // close also marks the page ready, so the tutorial advances after the page's
                    // pause.
                    page.pageFinished();
                    close();
                    return true;
                }
            });
        }

        //Create the tutorial fade sheet
        fadeSheet = (FadeSheet) parent.getContainer().findChild(TUTORIAL_FADE_SHEET);
        if (fadeSheet==null) {
            fadeSheet = new FadeSheet(parent);
            fadeSheet.setName(TUTORIAL_FADE_SHEET);
            moveToFront();
        }

        //Move the fade sheet behind the current dialog
        getFadeSheet().moveBehindControl(this);

        this.rootParent = parent;
        while (rootParent.getParent()!=null)rootParent = rootParent.getParent();

        // Without a button, a touch closes the dialog.
        closeOnTouch = StringUtils.isNullOrEmpty(page.getButtonText());

        //timestamp the dialog is created by to enable us to calculate how long the dialog is on screen for,
        //so we know how long the player had to read the step's details.
        displayTime = TimeUtils.millis();

        pageId = getPage().getPageId();
    }

    /** Get the time the dialog appeared to the player. Nice to figure out how long the player had to read the page. */
    public long getDisplayTime() { return displayTime; }

    /** Get the number of milliseconds the dialog has been open for - i.e. how long the player had to read the page, etc. */
    public long getDisplayDurationMs() { return TimeUtils.millis() - displayTime; }

    public TutorialPage getPage() {
        return page;
    }

    @Override
    public void initialise() {
        super.initialise();

        setUpHighlightControls((ContainerScreen) parent, page);
    }

    public FadeSheet getFadeSheet() {
        return fadeSheet;
    }

    protected abstract TextButton setUpOkButton(String text);

    @Override
    public boolean update(float delta) {
        boolean updated = super.update(delta);

        if (okButton!=null)setOkButtonPosition(okButton);

        //Don't disable controls if dialog is closing - this causes problems
        if (!closing && !allowedControlsDisabled) processAllowedControls(rootParent, page.getAllowedControls(), true);

        //The OK button only takes input once the dialog has been shown for half a second
        if (okButton != null) {
            if (getDisplayDurationMs() > 500) {
                okButton.setReceivesInput(ReceivesInput.WHEN_VISIBLE);
            } else {
                okButton.setReceivesInput(ReceivesInput.NEVER);
            }
        }

        // Updates keep running while highlights animate or the OK button is disabled.
        return updated || page.hasHighlightControls() || (okButton != null && !okButton.isEnabled());
    }

    protected void setOkButtonPosition(Button okButton) {
        // The button is centred and hangs half its height below the dialog; getAdditionalHeightPx
        // adds that half height.
        okButton.setLeft((getWidth()-okButton.getWidth())*0.5f);
        okButton.setBottom(-okButton.getHeight()*0.5f);
    }

    private void processAllowedControls(Container container, java.util.Set<String> allowedControls, boolean disableControls) {
        // The flag records the last direction. update therefore disables only once per dialog, and
        // close sets it back to false, even when no allowed controls are given.
        allowedControlsDisabled = disableControls;

        //Select only allowed tutorial controls
        if (allowedControls == null || allowedControls.size() == 0) return;

        //Iterate through root screen children and add - ignore tutorial dialog
        Iterator<BaseControl> iter = container.getContainer().getChildren().iterator();
        while (iter.hasNext()) {
            BaseControl control = iter.next();
            // The dialog itself is never disabled.
            if (control == this) continue;

            // Containers are recursed into first and then judged by their own name, so a container
            // not in the allowed set is disabled even if some of its children are allowed.
            if (control instanceof Container) { //If this is a container - then process it's children
                processAllowedControls((Container) control, allowedControls, disableControls);
            }

            //See if this is a specified tutorial control
            if (allowedControls.contains(control.getName())) continue;

            if (disableControls) {
                // Only the first-seen input state is stored, so repeated passes never overwrite
                // the original with NEVER.
                if (!controlInputOriginalState.containsKey(control)) {
                    controlInputOriginalState.put(control, control.getReceivesInput());
                }
                
                control.setReceivesInput(ReceivesInput.NEVER);
            } else {
                // Controls that were never recorded keep whatever input state they have now.
                BaseControl.ReceivesInput originalState = controlInputOriginalState.get(control);
                if (originalState != null) {
                    control.setReceivesInput(originalState);
                }
            }
        }
    }

    @Override
    protected float getAdditionalHeightPx() {
        if (okButton!=null)return okButton.getHeight()*0.5f;
        return 0;
    }

    protected void setUpHighlightControls(ContainerScreen parent, TutorialPage page) {
        if (page.getHighlightControls()!=null) {
            for (String id : page.getHighlightControls()) {
                Array<BaseControl> controls = parent.getContainer().findChildren(id);
                highlightControlPainter.addControls(controls);
            }
        }
    }

    @Override
    public void setTargetPosition() {
        if (page.getPosRelativeTo()!=null) {
            BaseControl control = parentScreen.getContainer().findChild(page.getPosRelativeTo());
            if (control != null) {
                // The page's x and y are fractions of the free space: 0 aligns the left or bottom
                // edges and 1 the right or top. Example: a control at left 100 with width 200 and
                // a dialog of width 80 at x 0.5 gives 100 + 60 = 160. If no control has that name,
                // the dialog is placed on the screen instead.
                targetX = control.getLeft() + (control.getWidth() - getWidth()) * page.getX();
                targetY = control.getBottom() + (control.getHeight() - getHeight()) * page.getY();
                return;
            }
        }

        targetX = parentScreen.getLeft() + (parentScreen.getWidth() - getWidth()) * page.getX();
        targetY = parentScreen.getBottom() + (parentScreen.getHeight() - getHeight()) * page.getY();
    }

    /**
     * Vertical offset of the message, leaving room for the OK button.
     */
    @Override
    protected float getMessageOffsetYPx() {
        if (okButton != null) {
            return okButton.getHeight() * 0.25f;
        } else {
            return 0;
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float delta) {
        //Progress of swoop
        float mul = 1;
        // The swoop multiplier follows arrival progress only for the first page arriving (not on a
        // reposition) and the last page leaving. Otherwise it is 1 and the fade is full.
        if ((page.isFirstPage() && !isClosing() && !isReposition) ||
            (page.isLastPage() && isClosing())) {
            mul = getProgressToPosition();
        }

        if (page.shouldFade()) {
            getFadeSheet().moveBehindControl(this);
            getFadeSheet().setVisible(true);
            // Example: mul 0.5 with the default 0.75 opacity gives a fade of 0.375.
            getFadeSheet().setFadeAmount(mul * getFadeSheetOpacity());
        } else {
            getFadeSheet().setVisible(false);
        }

        highlightControlPainter.paint(batch, page.getHighlightFlashSpeedsMs(), page.getHighlightMinIntensity(), page.getHighlightMaxIntensity(), page.getHighlightColour(), page.getHighlightPaintGlowFirst());

        super.paint(batch, delta);
    }

    protected float getFadeSheetOpacity() {
        return 0.75f;
    }

    @Override
    public void screenResized() {
        super.screenResized();
        // A resize counts as a reposition, so the first page's fade does not restart from zero.
        setArrivalAnimation(true);
    }

    @Override
    public void setArrivalAnimation(boolean isReposition) {
        this.isReposition=isReposition;
        super.setArrivalAnimation(isReposition);
    }

    @Override
    public void close() {
        super.close();
        // Input is restored before the page is marked ready, so the next page starts from the
        // original states.
        processAllowedControls(rootParent, page.getAllowedControls(), false);

        //Signal next step ready for closing
        getPage().setReadyForNextPage(true);
    }

    @Override
    protected void closed() {
        super.closed();

        // After a skip every page counts as last, so whichever dialog closes removes the shared
        // fade sheet and reports the finish. A page that closes after the tutorial has finished
        // (its later pages were hidden and closed first) put the sheet back while painting, so it
        // removes it too.
        if (page.isLastPage() || page.getTutorial().isFinished()) fadeSheet.remove();
        if (page.isLastPage()) {
            page.getTutorial().lastPageClosed();
        }
    }
}
