/*
 * Holds the settings for one queued movement: the target, speed limits, braking and how long to
 * hold. Instances come from a pool in ControlVisuals and get reset before reuse.
 */
package com.solvetor.gamebase.controls.base;

import com.badlogic.gdx.math.Vector2;

/**
 * Render state - how the control is meant to render at the moment.
 * 
 */
public class UpdateState {
	public Vector2 targetPosition = new Vector2(), targetScale = new Vector2(), targetOrigin = new Vector2();
	public float targetRotation, slowingDistance, maxSpeed, maxForce, distanceThreshold;
	public float rotationSpeed, rotationAcceleration, scaleSpeed, scaleAcceleration, originSpeed, originAcceleration;
	public boolean rotateWhileBraking, hasMovedTowardsTarget;
	//Hold time
	public float wait = 0;
	public Object data;

	/**
	 * distanceThreshold goes back to 1, not 0. A slowingDistance of 0 makes ControlVisuals use
	 * seek rather than arrive.
	 */
	void reset() {
		targetPosition.set(0, 0);
		maxSpeed = 0;
		maxForce = 0;
		slowingDistance = 0;
		distanceThreshold = 1;
		rotateWhileBraking = false;
		targetRotation = 0;
		rotationSpeed = 0;
		rotationAcceleration = 0;
		targetScale.set(0,0);
		scaleSpeed=0;
		scaleAcceleration=0;
		targetOrigin.set(0,0);
		originSpeed=0;
		originAcceleration=0;
		wait = 0;
		hasMovedTowardsTarget = false;
	}
}
