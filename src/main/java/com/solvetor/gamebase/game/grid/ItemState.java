/*
 * Lifecycle states of a grid item; getValue indexes GridLayer's per-state count arrays, which are
 * sized from EXPLODING, so it must keep the highest value.
 */
package com.solvetor.gamebase.game.grid;

public enum ItemState {
	UNKNOWN(0),
	DISABLED(1),
	INACTIVE(2),
	ACTIVE(3),
	DETONATING(4),
	EXPLODING(5);

	private int value;

	ItemState(int newValue) {
		this.value = newValue;
	}

	public int getValue() {
		return value;
	}

	public boolean isVisibleState() {
		return this == ItemState.ACTIVE || this == ItemState.DETONATING;
	}

	public boolean isInTransition() {
		return this == ItemState.EXPLODING || this == ItemState.DETONATING || this == ItemState.INACTIVE;
	}
}
