package com.solvetor.gamebase.game.missionhandlers;

import com.solvetor.gamebase.controls.ingame.InfoDisplayData;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.game.grid.GameGrid;
import com.solvetor.utils.reflection.ReflectedConstruction;

/**
 * Handles all of the mission related logic for the game.  Each mission type has a dedicated handler.
 */
public abstract class MissionHandler implements Updatable, InfoDisplayData, ReflectedConstruction
{
	/**
	 * Stays null when the protected no-argument constructor is used, so getGrid can return null.
	 */
	private GameGrid grid;
	
	public MissionHandler(GameGrid grid) 
	{ 
		this.grid = grid; 
	}
	
	/**
	 * No-argument constructor used for reflected construction; it leaves the grid unset.
	 */
	protected MissionHandler() 
	{
	}
	
	/**
	 * Reports no ongoing activity by default.
	 */
	@Override
	public boolean update(float delta) { return false; }
	
	public GameGrid getGrid() { return this.grid; }
	
	public abstract void setUp();
	
	/**
	 * Can the game be over at the moment.
	 */
	public abstract boolean canEndGame();
	public abstract boolean isMissionComplete();
	
	public void moveStarted() {}
	
	/**
	 * Called at the end of a move that may affect the mission state
	 */
	public void moveCompleted() {}
}
