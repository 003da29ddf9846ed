/*
 * Holds the game-over and mission handlers for one GameGrid and drives them together. Handlers are
 * added either as instances or as classes; a class is built reflectively with the grid passed as
 * its GameGrid parameter. initialise calls setUp on each handler. update and the move callbacks
 * then forward to every handler, game-over handlers first. The manager keeps the game-over,
 * completion and give-up flags that the game queries.
 */
package com.solvetor.gamebase.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.game.gameoverhandlers.GameOverHandler;
import com.solvetor.gamebase.game.grid.GameGrid;
import com.solvetor.gamebase.game.missionhandlers.MissionHandler;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.reflection.ReflectedConstructor;

public class MissionManager implements Updatable
{
    private Array<GameOverHandler> gameOverHandlers;
    private Array<MissionHandler> missionHandlers;
    private boolean isGameOver;
    private boolean isComplete;
    /**
     * Defaults to false and is set only by setPlayerGivesUp; resetGameOver does not clear it.
     */
    private boolean didGiveUp;
    private final GameGrid grid;

    public MissionManager(GameGrid grid)
    {
        this.grid = grid;
        gameOverHandlers = new Array<GameOverHandler>();
        missionHandlers = new Array<MissionHandler>();
        isGameOver = false;
        isComplete = false;
    }

    public boolean didGiveUp()
    {
        return didGiveUp;
    }

    @SuppressWarnings("unused")
    public void addGameOverHandler(Class<? extends GameOverHandler> handlerClass)
    {
        try
        {
            // The handler is built through a constructor taking a GameGrid, using this manager's
            // grid. Any exception is logged through ErrorHandler and no handler is added.
            ReflectedConstructor reflectedConstructor = ReflectedConstructor.getInstance(handlerClass);
            reflectedConstructor.addParameter(GameGrid.class, grid);
            addGameOverHandler((GameOverHandler) reflectedConstructor.createInstance());
        }
        catch (Exception e)
        {
            ErrorHandler.logError(e, true);
        }
    }

    public void addGameOverHandler(GameOverHandler gameOverHandler)
    {
        gameOverHandlers.add(gameOverHandler);
    }

    public void addMissionHandler(Class<? extends MissionHandler> handlerClass)
    {
        try
        {
            // Same reflective construction as for game-over handlers; on an exception nothing is
            // added.
            ReflectedConstructor reflectedConstructor = ReflectedConstructor.getInstance(handlerClass);
            reflectedConstructor.addParameter(GameGrid.class, grid);
            addMissionHandler((MissionHandler) reflectedConstructor.createInstance());
        }
        catch (Exception e)
        {
            ErrorHandler.logError(e, true);
        }
    }

    public void addMissionHandler(MissionHandler missionHandler)
    {
        missionHandlers.add(missionHandler);
    }

    @Override
    public boolean update(float time)
    {
        // Each handler overwrites shiftsRequired and isComplete, so both end up holding the last
        // handler's values. isGameOver is OR-ed, so it stays true until resetGameOver. With no
        // handlers the method returns false.
        boolean shiftsRequired = false;
        for (GameOverHandler handler : gameOverHandlers)
        {
            shiftsRequired = handler.update(time);
            isGameOver |= handler.isGameOver();
        }
        for (MissionHandler handler : missionHandlers)
        {
            shiftsRequired = handler.update(time);
            isComplete = handler.isMissionComplete();
        }
        return shiftsRequired;
    }

    public void moveStarted()
    {
        for (GameOverHandler handler : gameOverHandlers)
        {
            handler.moveStarted();
        }
        for (MissionHandler handler : missionHandlers)
        {
            handler.moveStarted();
        }
    }

    public void moveCompleted()
    {
        for (GameOverHandler handler : gameOverHandlers)
        {
            handler.moveCompleted();
        }
        for (MissionHandler handler : missionHandlers)
        {
            handler.moveCompleted();
        }
    }

    public MissionHandler getMissionHandler(Class<? extends MissionHandler> missionClass)
    {
        for (MissionHandler handler : missionHandlers)
        {
            // Returns the first handler that is an instance of the class, subclasses included, or
            // null when none match.
            if (ClassReflection.isInstance(missionClass, handler))
            {
                return (handler);
            }
        }
        return null;
    }

    public void initialise()
    {
        // Only handlers present now are set up; any added after this call are not set up here.
        for (GameOverHandler handler : gameOverHandlers)
        {
            handler.setUp();
        }
        for (MissionHandler handler : missionHandlers)
        {
            handler.setUp();
        }
    }

    public GameOverHandler getGameOverHandler(Class<? extends GameOverHandler> gameOverClass)
    {
        for (GameOverHandler handler : gameOverHandlers)
        {
            if (ClassReflection.isInstance(gameOverClass, handler))
            {
                return (handler);
            }
        }
        return null;
    }

    public boolean isGameOver()
    {
        return isGameOver;
    }

    public void setPlayerGivesUp()
    {
        didGiveUp = true;
        // Giving up also ends the game.
        isGameOver = true;
    }

    public boolean isComplete()
    {
        return isComplete;
    }

    public void resetGameOver()
    {
        // Clears only the game-over flag; the completion and give-up flags keep their values.
        isGameOver = false;
    }
}
