/*
 * Draws a scrolling strip of high-score entries, each with a frame, a profile image, a medal or
 * numbered disc, a score and a name. The strip either spans the screen width on its own or docks
 * beside a sister dialog. With a sister dialog, entries run in a column in landscape and in a row
 * in portrait or as a bottom panel; without one they run in a row. screenResized recomputes
 * margins, image size and spacing before setSize and setScrollBounds, since the bounds depend on
 * them. Subclasses supply textures and fonts through setAssets, which the constructor calls first.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.HighScoreEntry;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.levels.LevelScores;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.BitmapFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;

public abstract class FriendsSideBar extends ScrollPanel
{
    /**
     * Fraction of the bar's own width or height that it slides out from the sister dialog at full
     * movement progress in setRelativePosition.
     */
    public static final float FRIEND_DIALOG_OVERLAP = 0.87f;
    /**
     * Spacing as fractions of BaseScreen.getSize: this one between entries in a row,
     * V_SCORE_SPACING between entries in a column.
     */
    private static final float H_SCORE_SPACING = 0.38f;
    private static final float V_SCORE_SPACING = 0.26f;

    /**
     * When false, paintNonScrollingContent skips the base painting and only the scores are drawn.
     */
    public boolean paintBackground = true;

    private final float scoresTopOffset = 0.03f;

    /**
     * Forces the row layout even in landscape and drops the left and bottom margins.
     */
    private boolean isBottomPanel = false;
    /**
     * Null means a standalone full-width bar painted by paint; otherwise the bar is painted only
     * through customPaint.
     */
    private final Dialog sisterDialog;

    /**
     * Null or empty makes the bar invisible, and setScrollBounds returns early on null.
     */
    private Array<HighScoreEntry> highScores;

    private float imageSize;
    private float margin;
    private float scoreSpacing;
    /**
     * Width limit passed to setMaxTextWidth for both the score and the name text.
     */
    private float maxNameWith;
    private float placeDiscSize;

    protected TextureRegion leaderboardFrame;
    protected TextureRegion[] medals;
    protected TextureRegion placeDisc;
    protected BitmapFontHelper.Settings scoreTableName;
    protected BitmapFontHelper.Settings scoreTableScore;
    protected BitmapFontHelper.Settings medalText;

    public FriendsSideBar(Container container, NinePatchControl.Textures tex, final String levelID, Dialog sisterDialog)
    {
        this(container, tex, LevelScores.loadHighScores(levelID), sisterDialog);
    }

    public FriendsSideBar(Container container, NinePatchControl.Textures tex, Array<HighScoreEntry> scores, final Dialog sisterDialog)
    {
        super(container, tex, 1, 1);

        setAssets();

        this.sisterDialog = sisterDialog;
        this.highScores = scores;

        initialise();
        setRelativePosition();

        // Posted to the application thread so the move behind the sister dialog runs after
        // construction finishes and the bar draws beneath that dialog.
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                moveBehindControl(sisterDialog);
            }
        });
    }

    public boolean isBottomPanel()
    {
        return isBottomPanel;
    }

    /**
     * A full screenResized follows because margins, orientation, sizes and spacing all depend on
     * this flag.
     */
    public void setBottomPanel(boolean bottomPanel)
    {
        isBottomPanel = bottomPanel;
        screenResized();
    }

    /**
     * Loads the scores synchronously, then refreshes visibility and scroll bounds to match the new
     * entry count.
     */
    public void refreshHighScores(String levelID)
    {
        highScores = LevelScores.loadHighScores(levelID);
        setVisibleState();
        setScrollBounds();
    }

    @Override
    public boolean update(float dt)
    {
        return super.update(dt);
    }

    /**
     * Thickness of the bar as a fraction of screen size: thinner for a row of entries, wider for a
     * column.
     */
    public float getShortEdge()
    {
        return isPortrait() ? 0.28f : 0.50f;
    }

    public boolean isPortrait()
    {
        return !BaseScreen.isLandscape() || isBottomPanel;
    }

    @Override
    public void initialise()
    {
        super.initialise();
        setSize();
        setVisibleState();
        setScrollBounds();
        // In the row layouts setScrollBounds makes this -margin, so the first entry starts one
        // margin in from the left edge.
        this.xOffset = minXOffset;
    }

    private void setVisibleState()
    {
        setVisible(highScores != null && highScores.size > 0);
    }

    @Override
    public void setBottom(float bottom)
    {
        super.setBottom(bottom);
    }

    @Override
    public void setLeft(float left)
    {
        super.setLeft(left);
    }

    /**
     * Standalone: full screen width, 0.22 of screen size high, scrolling sideways. Docked in
     * portrait: 92% of the dialog's width, scrolling sideways. Docked in landscape: 90% of the
     * dialog's height, scrolling vertically. The offset on the axis that doesn't scroll is reset
     * to 0.
     */
    public void setSize()
    {
        if (sisterDialog == null)
        {
            this.setWidth(BaseScreen.getScreenWidth());
            this.setHeight(BaseScreen.getSize(0.22f));
            scrollX = true;
            scrollY = false;
        }
        else if (isPortrait())
        {
            this.setHeight(BaseScreen.getSize(getShortEdge()));
            this.setWidth(sisterDialog.getWidth() * 0.92f);
            scrollX = true;
            scrollY = false;
            yOffset = 0;
        }
        else
        {
            this.setWidth(BaseScreen.getSize(getShortEdge()));
            this.setHeight(sisterDialog.getHeight() * 0.9f);
            scrollX = false;
            scrollY = true;
            xOffset = 0;
        }
        setComponentSizes();
    }

    @Override
    public void screenResized()
    {
        super.screenResized();

        margin = BaseScreen.getSize(0.01f);

        float left = isBottomPanel ? 0 : margin;
        float right = margin;
        float top = margin;
        float bottom = isBottomPanel ? 0 : margin;
        setMargins(left, top, bottom, right);

        imageSize = BaseScreen.getSize(0.16f);
        placeDiscSize = imageSize * 0.5f;

        setSize();

        // For example, with getSize(1) = 1000 in the row layout, imageSize is 160 and scoreSpacing
        // is 380, so maxNameWith = 342 - 160 = 182.
        if (!isPortrait() && sisterDialog != null)
        {
            scoreSpacing = BaseScreen.getSize(V_SCORE_SPACING); // the vertical spacing on the scores
            maxNameWith = getWidth() - imageSize * 1.8f;        // the maximum horizontal space for the scores.
        }
        else
        {
            scoreSpacing = BaseScreen.getSize(H_SCORE_SPACING); // the horizontal spacing on the scores.
            maxNameWith = scoreSpacing * 0.90f - imageSize;     // the maximum horizontal space for the scores. (on portrait)
        }

        setScrollBounds();

        if (sisterDialog != null)
        {
            sisterDialog.screenResized();
        }
        setScrollBounds();
    }

    /**
     * Row layout: scrolls from -margin to total length minus the columns in view (3 landscape, 2
     * portrait); for example 5 entries at 380 and 2 columns give 1900 - 760 = 1140, while a single
     * entry clamps to -margin. Column layout: minYOffset = height - total length, for example 900
     * - 10 * 260 = -1700, capped at maxYOffset.
     */
    protected void setScrollBounds()
    {
        if (highScores == null)
            return;

        if (isPortrait() || sisterDialog == null)
        {
            minXOffset = -margin;
            int columns = BaseScreen.isLandscape() ? 3 : 2;
            maxXOffset = Math.max(highScores.size * scoreSpacing - scoreSpacing * columns, minXOffset);
            minYOffset = 0;
        }
        else
        {
            maxXOffset = 0;
            minYOffset = Math.min(-(highScores.size * scoreSpacing) + getHeight(), maxYOffset);
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        // Docked bars draw nothing here; their owner paints them through customPaint.
        if (sisterDialog == null)
            super.paint(batch, parentAlpha);
    }

    public void customPaint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        super.paint(batch, parentAlpha);
        finishedPainting(batch, parentAlpha);
    }

    @Override
    protected void paintNonScrollingContent(ScribbleSpriteBatch batch, float parentAlpha)
    {
        if (paintBackground)
            super.paintNonScrollingContent(batch, parentAlpha);
    }

    @Override
    protected void paintScrollingContent(ScribbleSpriteBatch batch, float parentAlpha)
    {
        drawScores(batch);
    }

    /**
     * Positions advance by scoreSpacing for every entry, including those culled for lying outside
     * the visible area after the offsets. The top test allows an extra 1.5 image sizes of slack.
     */
    private void drawScores(ScribbleSpriteBatch batch)
    {
        float left = getScoresLeft();
        float top = getScoresTop();

        for (int i = 0; i < highScores.size; ++i)
        {
            if (left - xOffset + scoreSpacing > getScreenLeft()
                && left - xOffset < getScreenRight()
                && top - yOffset > getScreenBottom()
                && top - yOffset < getScreenTop() + imageSize * 1.5f)
            {

                // draw the frame for the image.
                batch.draw(leaderboardFrame, left, top - imageSize, imageSize, imageSize);

                TextureRegion place = null;

                // Indices 0 to 2 use the medal textures, so medals needs at least three entries;
                // later places use the disc with a number drawn over it.
                if (i <= 2)
                    place = medals[i];
                else
                    place = placeDisc;

                // draw the profile image
                TextureRegion profileImage = ScribbleGame.userManager.getUserImage(highScores.get(i).facebookID, batch);
                // The profile image is inset 10% and scaled to 80% of the frame. The medal or disc
                // is centred horizontally and hangs 30% of its size below the frame.
                batch.draw(profileImage, left + imageSize * 0.1f, top - imageSize * 0.88f, imageSize * 0.8f, imageSize * 0.8f);
                batch.draw(place, left + (imageSize - placeDiscSize) * 0.5f, top - imageSize - placeDiscSize * 0.3f, placeDiscSize, placeDiscSize);

                drawText(batch, left, top, i);
            }

            if (!isPortrait() && sisterDialog != null)
                top -= scoreSpacing;
            else
                left += scoreSpacing;
        }
    }

    /**
     * Portrait rows start flush, relying on the -margin scroll offset for the inset; otherwise
     * entries are pushed in by 1.5 margins.
     */
    private float getScoresLeft()
    {
        if (isPortrait())
            return getScreenLeft();
        return getScreenLeft() + margin * 1.5f;
    }

    protected float getScoresTop()
    {
        return getScreenTop() - BaseScreen.getSize(scoresTopOffset);
    }

    /**
     * The score sits 5% of an image size below the frame top and the name 57% below, both 1.1
     * image sizes to the right. Each is limited to maxNameWith.
     */
    private void drawText(SpriteBatch batch, float left, float top, int place)
    {
        HighScoreEntry score = highScores.get(place);

        drawPlaceholderText(batch, left, top, place);

        String scoreStr = Integer.toString(score.score);

        BitmapFontHelper helper;
        helper = scoreTableScore.set();
        helper.setSettings(scoreTableScore);
        helper.setMaxTextWidth(scoreStr, maxNameWith);

        helper.drawText(batch, scoreStr, left + imageSize * 1.1f, top - imageSize * 0.05f);

        helper = scoreTableName.set();
        helper.setMaxTextWidth(score.name, maxNameWith);

        helper.drawText(batch, score.name, left + imageSize * 1.1f, top - imageSize * 0.57f);

        // make sure that I don't leave the font in a rubbish state, for instance changing the shader.
        batch.setShader(null);
    }

    /**
     * The place index is zero-based and medals cover 0 to 2, so index 3 draws "4". The measured
     * width centres the number over the frame.
     */
    private void drawPlaceholderText(SpriteBatch batch, float left, float top, int place)
    {
        if (place <= 2)
            return;

        BitmapFontHelper helper = medalText.set();
        helper.setSettings(medalText);

        place++;

        float width = helper.getBounds(Integer.toString(place)).width;
        helper.setSettings(medalText);
        helper.drawText(batch, Integer.toString(place), left + (imageSize - width) * 0.5f, top - imageSize * 0.75f);
    }

    protected abstract void setAssets();

    public void setRelativePosition()
    {
        if (sisterDialog == null)
            return;

        // Progress is inverted while the sister dialog closes, so the bar follows the dialog's
        // open and close motion.
        float distance = sisterDialog.isClosing() ? 1 - sisterDialog.getMovementProgress() : sisterDialog.getMovementProgress();

        if (BaseScreen.isLandscape())
        {
            setLeft(-(getWidth() * distance) * FRIEND_DIALOG_OVERLAP);
            setBottom((sisterDialog.getHeight() - getHeight()) * 0.5f);
        }
        else
        {
            setLeft((sisterDialog.getWidth() - getWidth()) * 0.5f);
            // For example, with a dialog height of 1000, bar height 280 and distance 1, bottom =
            // 720 + 243.6 = 963.6.
            setBottom(sisterDialog.getHeight() - getHeight() + (getHeight() * distance) * FRIEND_DIALOG_OVERLAP);
        }
    }

    /**
     * Applies immediately on the calling thread, unlike updateScores.
     */
    public void setHighScores(Array<HighScoreEntry> highScores)
    {
        this.highScores = highScores;
        setVisibleState();
        setScrollBounds();
    }

    public void updateScores(final Array<HighScoreEntry> highScores)
    {
        // Assignment is deferred to the application thread, where visibility and scroll bounds
        // are refreshed as well.
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                FriendsSideBar.this.highScores = highScores;
                setVisibleState();
                setScrollBounds();
            }
        });
    }
}
