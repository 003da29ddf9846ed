package com.solvetor.gamebase.controls.tutorial;

import com.badlogic.gdx.graphics.Color;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.utils.gdx.GdxUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A single page of a tutorial, loaded from JSON
 */
public class TutorialPage implements Serializable, Updatable {
    public static final int DEFAULT_FLASH_SPEED_MS = 500;

    /**
     * Transient fields are set at runtime by the tutorial, not read from JSON.
     */
    private transient Container parent;
    private transient Tutorial<? extends TutorialPage> tutorial;
    private transient int pageIndex;
    /**
     * x and y default to 0.5, which centres the dialog in the free space.
     */
    private float x=0.5f;
    private float y=0.5f;
    private String posRelativeTo;

    /** An identifier unique to the page to use with analytics tracking, etc - allows identification of what page
     * the user is on when dismissing the dialog. */
    private String pageId;

    /** Key to dialog text that will be shown */
    private String text;

    /** Override localised text and display this instead */
    private String overrideText;

    /** Time to wait before next page shows */
    private float pauseBeforeNextPage;
    private transient boolean readyForNextPage;

    /** If blank no button will appear - if not blank the key is used to look up the text */
    private String buttonText;

    /** Optional array of control names - to highlight when this tutorial page appears */
    private HashSet<String> highlightControls;
    /** The speed for how quickly the highlights fade in and out - speed in ms. Defaults to 500 (0.5s). */
    private int highlightFlashSpeedsMs=DEFAULT_FLASH_SPEED_MS;

    private float highlightMinIntensity=0.0f;
    private float highlightMaxIntensity=1.0f;

    /** Paint the control highlight glow before the control itself, useful to desaturate the control so that the
     * highlight color is correct.
     * <p>
     * Example use case: Use a bright red glow to highlight a button with standard rainbow colours so that the player
     * does not confuse the button with an ad. */
    private boolean highlightPaintGlowFirst = false;
    /**
     * Parsed lazily from the hex value and cached after the first call.
     */
    private transient Color highlightColour;
    /**
     * Hex value in RRGGBBAA order; the default is opaque white.
     */
    private String highlightColourHex = "ffffffff";

    /** Optional array of control names to allow player access to, ALL OTHERS WILL BE DISABLED */
    private HashSet<String> allowedControls;

    /** If specified the tutorial page will be given a fixed width (leave blank for auto width) */
    private float width;
    /** If specified the tutorial page will be given a fixed height (leave blank for auto height) */
    private float height;
    private boolean fade=true;
    private boolean modal=false;

    public String getPosRelativeTo() {
        return posRelativeTo;
    }

    public boolean getHighlightPaintGlowFirst() { return highlightPaintGlowFirst; }

    public int getHighlightFlashSpeedsMs() {
        return highlightFlashSpeedsMs;
    }

    public Set<String> getAllowedControls() {
        return allowedControls;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean shouldFade() {
        return fade;
    }

    public boolean isReadyForNextPage() {
        return readyForNextPage;
    }

    public void setReadyForNextPage(boolean readyForNextPage) {
        this.readyForNextPage = readyForNextPage;
    }

    public float getPauseBeforeNextPage() {
        return pauseBeforeNextPage;
    }

    public String getButtonText() {
        // The key is translated here, so callers see localised text rather than the key.
        return LanguageManager.getString(buttonText);
    }

    public Set<String> getHighlightControls() {
        return highlightControls;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /*package*/ void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public float getX() {
        return x;
    }

    /** Get Y in the range of 0 to 1, 0 being the bottom of the screen and 1 being the top.
     * If not set this value is 0.5. */
    public float getY() {
        return y;
    }

    public String getTextKey() {
        return text;
    }

    public String getLocalisedText() {
        if (overrideText != null) {
            return overrideText;
        } else if (GdxUtils.isWebGl() && LanguageManager.stringExists(text + "-web")) {
            return LanguageManager.getString(text + "-web");
        } else {
            return LanguageManager.getString(text);
        }
    }

    public void initialise(Container parent, Tutorial<? extends TutorialPage> tutorial) {
        this.parent = parent;
        this.tutorial = tutorial;
    }

    public boolean isFirstPage() {
        return pageIndex==0;
    }

    public boolean isLastPage() {
        // Once the tutorial is skipped every page counts as the last, so a closing dialog takes
        // the last-page path.
        return pageIndex==tutorial.getPageCount()-1 || tutorial.isSkipped();
    }

    public Container getParent() {
        return parent;
    }

    public void setParent(Container parent) {
        this.parent=parent;
    }

    public Tutorial<? extends TutorialPage> getTutorial() {
        return tutorial;
    }

    @Override
    public boolean update(float delta) {
        if (readyForNextPage) {
            // The pause is counted down in the units of delta only after the page is marked ready,
            // and the field itself is consumed. Returns true while waiting so the caller keeps
            // updating.
            pauseBeforeNextPage -= delta;
            if (pauseBeforeNextPage<=0) {
                getTutorial().nextPage();
            }
        }
        return readyForNextPage;
    }

    public boolean isModal() {
        return modal;
    }

    public boolean hasHighlightControls() {
        return highlightControls != null && highlightControls.size() > 0;
    }

    public float getHighlightMinIntensity() {
        return highlightMinIntensity;
    }

    public float getHighlightMaxIntensity() {
        return highlightMaxIntensity;
    }

    public Color getHighlightColour() {
        // A null hex value falls back to white.
        if (highlightColour == null) {
            if (highlightColourHex == null) {
                highlightColour = Color.WHITE;
            } else {
                highlightColour = Color.valueOf(highlightColourHex);
            }
        }

        return highlightColour;
    }

    /** Get the page's unique id - useful for analytics tracking. */
    public String getPageId() {
        // Never returns null; a missing id becomes an empty string.
        return pageId == null ? "" : pageId;
    }

    public void setOverrideText(String overrideText) {
        this.overrideText = overrideText;
    }

    /** Called when the page starts - override to set up animation, buttons etc. */
    public void pageStarted() {}

    /** Called when the page is finished. */
    public void pageFinished() {}
}
