/*
 * Lays out a fixed grid of columnCount by rowCount blocks inside a background control, stacks
 * GridLayers on it and turns touches into block selections. Each frame update drives the layers,
 * then the registered updatables, and tracks playing time. Timing listeners run from a background
 * thread where one is started, otherwise from update. A press reaches every input layer, then
 * selects the block under the corrected point, and drags select more blocks. A release wraps the
 * layers' touchUp between the mission manager's moveStarted and moveCompleted. Any change of size
 * or block limit recomputes block sizes and tells each layer.
 */
package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.background.BackgroundControl;
import com.solvetor.gamebase.controls.background.BackgroundPainter;
import com.solvetor.gamebase.game.MissionManager;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.game.gameoverhandlers.GameOverHandler;
import com.solvetor.gamebase.game.missionhandlers.MissionHandler;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;

public class GameGrid extends BackgroundControl {
    private static final boolean SHOW_TOUCHES = false;

    private boolean missionComplete;
    private MissionManager missionManager;

    private boolean touchDown;
    private int touchDownX;
    private int touchDownY;
    private int lastTouchX;
    private int lastTouchY;
    private IntArray touchX;
    private IntArray touchY;

    private float gameTime;
    boolean gameInProgress;
    long lastFrameTime;

    /**
     * Holds the column and row returned by pointToBlock; the same array comes back on every hit,
     * so a caller must read or copy it before the next call.
     */
    private final int[] pointToBlockResult = new int[2];

    /**
     * Layers update, paint and get resized in the order they were added.
     */
    private final Array<GridLayer<? extends GridItem>> gridLayers = new Array<>(true, 16);
    /**
     * The layers from gridLayers that implement GridInputReceiver, filled by addLayer in the same
     * order.
     */
    private final Array<GridInputReceiver> inputLayers = new Array<>(true, 16);

    private boolean forceSquareBlocks = true;

    /**
     * Pixel offset from a press to the centre of its block, set on touchDown when
     * useTouchCorrection is on and added to every later press and drag point; it keeps its last
     * value when the press hits no block.
     */
    private int touchXCorrection = 0;
    private int touchYCorrection = 0;

    private float blockWidth;
    private float blockHeight;
    private final Rectangle drawBounds = new Rectangle();

    public boolean useTouchCorrection = false;

    private final Array<Updatable> updatables = new Array<>(true, 16);

    /**
     * Defaults of Integer.MAX_VALUE leave block sizes limited only by the control's own size.
     */
    private float maxBlockWidth = Integer.MAX_VALUE;
    private float maxBlockHeight = Integer.MAX_VALUE;
    private final Array<GridItemListener> gridItemListeners = new Array<>(true, 16);

    private final boolean useClipping;
    /**
     * Scales the delta passed to timing listeners on the timing thread only; update passes its
     * frame delta unscaled.
     */
    public float gameSpeedMultiplier;
    private final int columnCount;
    private final int rowCount;
    /**
     * Set once the background timing thread is started; while false, update drives the timing
     * listeners itself.
     */
    private boolean timingThreadCreated;
    Array<TimingLoopListener> timingLoopListeners = new Array<>();

    /**
     * Registers the mission manager as the first updatable, so each frame it is updated after all
     * layers.
     */
    public GameGrid(Container parent, int columnCount, int rowCount, Class<? extends MissionHandler>[] missionHandlerClasses, Class<? extends GameOverHandler>[] gameOverHandlerClasses) {
        super(parent);
        useClipping = false;
        this.gameSpeedMultiplier = 1;

        this.columnCount = columnCount;
        this.rowCount = rowCount;

        createMissionManager(missionHandlerClasses, gameOverHandlerClasses);

        updatables.add(missionManager);

        CommonSettings.showDebugInfo();
    }

    public boolean didGiveUp() {
        return missionManager.didGiveUp();
    }

    public boolean isMissionComplete() {
        return missionManager.isComplete();
    }

    /**
     * Giving up counts as game over here even when the mission manager's own game-over check is
     * false.
     */
    public boolean isGameOver() {
        return missionManager.isGameOver() || didGiveUp();
    }

    public void setPlayerGivesUp() {
        missionManager.setPlayerGivesUp();
    }

    /**
     * Null arrays add no handlers; otherwise handlers are added in array order.
     */
    private void createMissionManager(Class<? extends MissionHandler>[] missionHandlerClasses, Class<? extends GameOverHandler>[] gameOverHandlerClasses) {
        this.missionManager = new MissionManager(this);

        if (missionHandlerClasses != null) {
            for (Class<? extends MissionHandler> missionHandlerClass : missionHandlerClasses) {
                this.missionManager.addMissionHandler(missionHandlerClass);
            }
        }

        if (gameOverHandlerClasses != null) {
            for (Class<? extends GameOverHandler> gameOverHandlerClass : gameOverHandlerClasses) {
                this.missionManager.addGameOverHandler(gameOverHandlerClass);
            }
        }
    }

    public boolean isTouchDown() {
        return touchDown;
    }

    public int getLastTouchY() {
        return lastTouchY;
    }

    public int getLastTouchX() {
        return lastTouchX;
    }

    public int getTouchDownX() {
        return touchDownX;
    }

    public int getTouchDownY() {
        return touchDownY;
    }

    public boolean isForceSquareBlocks() {
        return forceSquareBlocks;
    }

    /**
     * Recomputes block sizes at once, so layers see the new layout through screenResized.
     */
    public void setForceSquareBlocks(boolean forceSquareBlocks) {
        this.forceSquareBlocks = forceSquareBlocks;
        handleResize();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public boolean update(float deltaTime) {
        // Without a timing thread, as on WebGL, timers advance by the frame delta here, before the
        // control and the layers update.
        if (!timingThreadCreated) {
            updateTimers(deltaTime);
        }

        boolean result = super.update(deltaTime);

        // Latches completion so missionCompleted runs once, on the first frame the manager reports
        // it.
        if (!missionComplete && missionManager.isComplete()) {
            missionComplete = true;
            missionCompleted();
        }

        // Playing time counts wall-clock milliseconds between frames, not deltaTime. The first
        // frame after a start, resume or pause only records lastFrameTime, so paused time is not
        // added; e.g. frames at 1000 ms and 1016 ms add 0.016 s.
        if (gameInProgress()) {
            if (!gameInProgress) {
                gameInProgress = true;
            } else {
                gameTime += (TimeUtils.millis() - lastFrameTime) / 1000f;
            }

            lastFrameTime = TimeUtils.millis();
        } else {
            gameInProgress = false;
        }

        // The result is true if the control or any layer reports true; the updatables' results are
        // ignored.
        for (int i = 0; i < gridLayers.size; i++) {
            result |= gridLayers.get(i).update(deltaTime);
        }

        for (int i = 0; i < updatables.size; i++) {
            updatables.get(i).update(deltaTime);
        }

        return result;
    }

    /**
     * Subclasses can override this to decide when playing time accrues; by default it runs until
     * game over or giving up.
     */
    protected boolean gameInProgress() {
        return !isGameOver();
    }

    @Override
    public void pause() {
        super.pause();
        // Makes the next update restart the frame clock instead of counting the paused gap.
        this.gameInProgress = false;
    }

    @Override
    public void initialise() {
        super.initialise();

        missionManager.initialise();

        createTimingThread();

        for (int i = 0; i < gridLayers.size; i++) {
            gridLayers.get(i).initialise();
        }
    }

    private void createTimingThread() {
        // On WebGL no thread is started and timingThreadCreated stays false, leaving update to
        // drive the timers.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            GwtHelper.get().runThreaded(new Runnable() {
                @Override
                public void run() {
                    timingThreadLoop();
                }
            }, "timing-thread", true, false);

            timingThreadCreated = true;
        }
    }

    private void timingThreadLoop() {
        long lastNanoTime = TimeUtils.nanoTime();

        // Only request a render every so often
        float timeSinceUIUpdate = 0;

        // Runs until the game shows another screen, so the thread ends with this screen. Each pass
        // measures real elapsed time, scales it by gameSpeedMultiplier for the listeners, then
        // sleeps via sleepWait(15).
        while (screen.game.getScreen() == screen) {
            long now = TimeUtils.nanoTime();
            // Nanoseconds to seconds; e.g. 15,000,000 ns gives 0.015 s.
            float deltaTime = (now - lastNanoTime) / 1000000000.0f;
            timeSinceUIUpdate += deltaTime;

            if (timeSinceUIUpdate > 0.2) {
                Gdx.graphics.requestRendering();
                timeSinceUIUpdate = 0;
            }

            updateTimers(deltaTime * gameSpeedMultiplier);

            GwtHelper.get().sleepWait(15);

            // now was read before the sleep, so the sleep is counted in the next pass's delta.
            lastNanoTime = now;
        }
    }

    /**
     * When a timing thread runs, this and the listeners run on it rather than on the thread that
     * calls update.
     */
    protected void updateTimers(float deltaTime) {
        for (int i = 0; i < timingLoopListeners.size; i++) {
            timingLoopListeners.get(i).timerUpdate(deltaTime);
        }

        // Keep the UI updating when the game is over or the mission has been completed
        if (isMissionComplete() || isGameOver() || didGiveUp()) {
            GdxUtils.requestRendering();
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch sb, float deltaTime) {
        try {
            for (int i = 0; i < gridLayers.size; i++) {
                gridLayers.get(i).paint(sb, deltaTime);
            }
        } catch (Throwable t) {
            throw t;
        }

        // Markers are drawn only once touchX exists; their y is already flipped to y-up in
        // selectBlockAtPoint.
        if (touchX != null) {
            for (int i = 0; i < touchX.size; i++) {
                sb.draw(BaseAssets.get().star, touchX.get(i), touchY.get(i), 10, 10);
            }
        }
    }

    /**
     * Layers that also implement GridInputReceiver go into inputLayers, so they receive touches.
     */
    public void addLayer(GridLayer<? extends GridItem> layer) {
        gridLayers.add(layer);

        if (layer instanceof GridInputReceiver) {
            inputLayers.add((GridInputReceiver) layer);
        }
    }

    public float getBlockWidth() {
        return blockWidth;
    }

    public float getBlockHeight() {
        return blockHeight;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        handleResize();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        handleResize();
    }

    /**
     * Block sizes come first, since the draw bounds and the layers' screenResized read them.
     */
    private void handleResize() {
        setBlockSizes();

        setDrawBounds();

        // gridLayers is final and set at declaration, so it can be null only if this runs from the
        // superclass constructor, before field initialisers.
        if (gridLayers != null) {
            for (int i = 0; i < gridLayers.size; i++) {
                if (gridLayers.get(i) != null) {
                    gridLayers.get(i).screenResized();
                }
            }
        }
    }

    /**
     * Each block gets an equal share of the control's size, capped by the maximums;
     * forceSquareBlocks then uses the smaller side for both. E.g. 400x300 with 8 columns and 5
     * rows gives 50x60, then 50x50.
     */
    private void setBlockSizes() {
        blockWidth = Math.min(getWidth() / columnCount, maxBlockWidth);
        blockHeight = Math.min(getHeight() / rowCount, maxBlockHeight);

        if (forceSquareBlocks) {
            blockWidth = Math.min(blockWidth, blockHeight);
            blockHeight = blockWidth;
        }
    }

    /**
     * Centres the grid with half the unused width on each side; 400 wide with 8 blocks of 50 gives
     * 0.
     */
    public float getLeftPadding() {
        return (getWidth() - (blockWidth * columnCount)) * 0.5f;
    }

    /**
     * Half the unused height; 300 high with 5 rows of 50 gives (300 - 250) / 2 = 25.
     */
    public float getBottomPadding() {
        return (getHeight() - (blockHeight * rowCount)) * 0.5f;
    }

    public float getGridBottom() {
        return super.getBottom() + getBottomPadding();
    }

    public float getGridLeft() {
        return super.getLeft() + getLeftPadding();
    }

    public float getGridWidth() {
        return getColumnCount() * getBlockWidth();
    }

    public float getGridHeight() {
        return getRowCount() * getBlockHeight();
    }

    /**
     * Records the press before notifying layers, so layers get touchDown before any selectBlock
     * for this press. Returns true even when input is blocked, so the event is consumed either
     * way.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (preventInput(pointer)) {
            return true;
        }

        touchDownX = screenX;
        touchDownY = screenY;
        lastTouchX = touchDownX;
        lastTouchY = touchDownY;
        touchDown = true;

        for (int i = 0; i < inputLayers.size; i++) {
            inputLayers.get(i).touchDown(screenX, screenY, pointer, button);
        }

        // The correction is the offset from this press to the centre of the block it hits. The y
        // part is in y-down screen units: screenY plus it equals screenHeight - centreY, which
        // pointToBlock flips back to centreY. E.g. a press at x 180 on a block centred at 175
        // gives touchXCorrection -5.
        if (useTouchCorrection) {
            int[] point = pointToBlock(screenX, screenY, 0.5d);

            if (point != null) {
                float centreX = getBlockLeft(point[0]) + (blockWidth * 0.5f);
                float centreY = getBlockBottom(point[1]) + (blockHeight * 0.5f);
                touchXCorrection = (int) (centreX - screenX);
                touchYCorrection = (int) (BaseScreen.getScreenHeight() - screenY - centreY);
            }
        }

        // A press selects within half a block width of a centre; drags use 0.4, so a drag must
        // come closer to a centre to select that block.
        selectBlockAtPoint(screenX + touchXCorrection, screenY + touchYCorrection, 0.5d);

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (preventInput(pointer)) {
            return true;
        }

        lastTouchX = screenX;
        lastTouchY = screenY;

        selectBlockAtPoint(screenX + touchXCorrection, screenY + touchYCorrection, 0.4f);

        return true;
    }

    /**
     * Markers are stored with y flipped to y-up; a hit goes to every input layer in order, and a
     * point outside the tolerance circle selects nothing.
     */
    private void selectBlockAtPoint(int x, int y, double ballToleranceMultiplier) {
        if (touchX != null) {
            touchX.add(x);
            touchY.add(BaseScreen.getScreenHeight() - y);
        }

        int[] point = pointToBlock(x, y, ballToleranceMultiplier);

        if (point != null) {
            for (int i = 0; i < inputLayers.size; i++) {
                inputLayers.get(i).selectBlock(point[0], point[1]);
            }
        }
    }

    /**
     * moveStarted and moveCompleted bracket the layers' touchUp calls, so whatever the layers do
     * on release falls between them.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (preventInput(pointer)) {
            return true;
        }

        touchDown = false;

        if (touchX != null) {
            touchX.clear();
            touchY.clear();
        }

        if (preventInput(pointer)) {
            return true;
        }

        missionManager.moveStarted();

        for (int i = 0; i < inputLayers.size; i++) {
            inputLayers.get(i).touchUp(screenX, screenY, pointer, button);
        }

        missionManager.moveCompleted();

        return true;
    }

    /**
     * Flips screenY to y-up, finds the cell by floor division from the grid's lower-left corner,
     * then accepts it only within blockWidth * ballToleranceMultiplier of the cell centre. The
     * radius uses block width on both axes. E.g. grid left 100, block 50 and x 180 give column 1,
     * centre 175 and, at 0.5, a radius of 25. Returns null outside the grid or the circle.
     */
    public int[] pointToBlock(int screenX, int screenY, double ballToleranceMultiplier) {
        int y = BaseScreen.getScreenHeight() - screenY;

        int column = (int) Math.floor((screenX - getGridLeft()) / (blockWidth + 0.0d));
        int row = (int) Math.floor((y - getGridBottom()) / (blockHeight + 0.0d));

        if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
            return null;
        }

        float blockCentreX = getGridLeft() + (blockWidth * column) + (blockWidth * 0.5f);
        float blockCentreY = getGridBottom() + (blockHeight * row) + (blockHeight * 0.5f);

        if (Vector2.dst(screenX, y, blockCentreX, blockCentreY) < (blockWidth * ballToleranceMultiplier)) {
            pointToBlockResult[0] = column;
            pointToBlockResult[1] = row;
            return pointToBlockResult;
        } else {
            return null;
        }
    }

    /**
     * Blocks input once the mission manager reports game over or completion; the pointer is not
     * used.
     */
    public boolean preventInput(int pointer) {
        return missionManager.isGameOver() || missionManager.isComplete();
    }

    public float getBlockBottom(int row) {
        return getGridBottom() + (row * getBlockHeight());
    }

    public float getBlockLeft(int column) {
        return getGridLeft() + (column * getBlockWidth());
    }

    /**
     * Spans the control's height and its width plus one block on each side.
     */
    private void setDrawBounds() {
        // drawBounds is final and set at declaration, so it can be null only if this runs during
        // superclass construction.
        if (drawBounds == null) {
            return;
        }

        drawBounds.x = (getLeft() - blockWidth);
        drawBounds.y = (getBottom());
        drawBounds.width = (getWidth() + (blockWidth * 2));
        drawBounds.height = (getHeight());
    }

    @Override
    public void setLeft(float left) {
        super.setLeft(left);
        setDrawBounds();
    }

    @Override
    public void setBottom(float bottom) {
        super.setBottom(bottom);
        setDrawBounds();
    }

    public MissionHandler getMissionHandler(Class<? extends MissionHandler> handlerIntf) {
        return missionManager.getMissionHandler(handlerIntf);
    }

    public GameOverHandler getGameOverHandler(Class<? extends GameOverHandler> handlerIntf) {
        return missionManager.getGameOverHandler(handlerIntf);
    }

    protected void missionCompleted() {
    }

    /**
     * For each layer in order, the layer paints first if it is a BackgroundPainter, then each item
     * that is one, from row 0 at the bottom upwards and columns left to right. Counts come from
     * each layer, not the grid.
     */
    @Override
    public void paintBackground(ScribbleSpriteBatch batch) {
        for (int i = 0; i < gridLayers.size; i++) {
            GridLayer layer = gridLayers.get(i);

            if (layer instanceof BackgroundPainter) {
                ((BackgroundPainter) layer).paintBackground(batch);
            }

            for (int row = 0; row < layer.getRowCount(); row++) {
                for (int column = 0; column < layer.getColumnCount(); column++) {
                    if (layer.get(column, row) instanceof BackgroundPainter) {
                        ((BackgroundPainter) layer.get(column, row)).paintBackground(batch);
                    }
                }
            }
        }
    }

    /**
     * Visits layers and items in the same order as paintBackground.
     */
    @Override
    public void preparePaintBackground() {
        for (int i = 0; i < gridLayers.size; i++) {
            GridLayer layer = gridLayers.get(i);

            if (layer instanceof BackgroundPainter) {
                ((BackgroundPainter) layer).preparePaintBackground();
            }

            for (int row = 0; row < layer.getRowCount(); row++) {
                for (int column = 0; column < layer.getColumnCount(); column++) {
                    if (layer.get(column, row) instanceof BackgroundPainter) {
                        ((BackgroundPainter) layer.get(column, row)).preparePaintBackground();
                    }
                }
            }
        }
    }

    public boolean isDesignGrid() {
        return false;
    }

    /**
     * Called by GridItem.setState before the new state is stored, so listeners still see oldState
     * on the item.
     */
    public void itemStateChanging(GridItem item, ItemState oldState, ItemState newState) {
        for (int i = 0; i < gridItemListeners.size; i++) {
            gridItemListeners.get(i).stateChanged(item, oldState, newState);
        }
    }

    public void registerGridItemListener(GridItemListener listener) {
        gridItemListeners.add(listener);
    }

    public void setMaxBlockWidth(float maxBlockWidth) {
        this.maxBlockWidth = maxBlockWidth;
        handleResize();
    }

    public void setMaxBlockHeight(float maxBlockHeight) {
        this.maxBlockHeight = maxBlockHeight;
        handleResize();
    }

    /**
     * Seconds rounded to the nearest whole one; e.g. 12.5 s gives 13.
     */
    public int getGameTime() {
        return Math.round(gameTime);
    }

    /**
     * Listeners registered here are called on the timing thread when one runs.
     */
    public void registerTimingLoopListener(TimingLoopListener tll) {
        timingLoopListeners.add(tll);
    }

    public void resetGameOver() {
        missionManager.resetGameOver();
    }
}
