package com.solvetor.gamebase.controls.base;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.PooledLinkedList;

/**
 * Controls the movement of the control including rotation.
 * It can queue up lists of changes, eg follow a path.
 * 
 */
public class ControlVisuals {
	public final Rectangle bounds = new Rectangle();
	public final Vector2 velocity = new Vector2();
	public final Vector2 scale = new Vector2();
	public final Vector2 origin = new Vector2();
	public float rotation;
	public boolean rotate = false;
	//Stop multiple allocations
	private static final Vector2 position = new Vector2(), desiredVelocity = new Vector2();
	Array<AnimationListener> animationListeners = new Array<>();
	private UpdateState currentUpdate;
	private final Pool<UpdateState> updatePool = new Pool<UpdateState>() {
		@Override
		protected UpdateState newObject() {
			return new UpdateState();
		}
	};
	private final PooledLinkedList<UpdateState> updateList = new PooledLinkedList<UpdateState>(1000);

	public ControlVisuals() {
		updateList.clear();
	}
	
	public void addAnimationListener(AnimationListener al) {
		animationListeners.add(al);
	}
	
	public void removeAnimationListener(AnimationListener al) {
		animationListeners.removeValue(al, true);
	}
	
	public UpdateState getCurrentUpdate() {
		return currentUpdate;
	}

	/**
	 * Steers toward the target at up to maxSpeed, changing velocity by at most maxForce per call.
	 * Returns false once it moves away after having moved closer. The scratch vectors are static,
	 * so all instances share them.
	 */
	private boolean seek(UpdateState us, float delta) {
		desiredVelocity.set(us.targetPosition);
		position.set(bounds.x, bounds.y);
		desiredVelocity.sub(position).nor();
		float distance = position.dst(us.targetPosition);
		desiredVelocity.scl(us.maxSpeed);

		//set the steering to be the desired - the velocity
		desiredVelocity.sub(velocity);

		truncate(desiredVelocity, us.maxForce);
		
		//add steering vector to velocity
		velocity.add(desiredVelocity);
		
		position.x += velocity.x * delta;
		position.y += velocity.y * delta;
		if (rotate) {
			rotation = velocity.angle();
		}

		//Place bounds at new position
		bounds.x = position.x;
		bounds.y = position.y;

		//Remember whether it has ever got closer to the target
		float distance2 = position.dst(us.targetPosition);
		// Once set, this stays true until the state is reset.
		us.hasMovedTowardsTarget = us.hasMovedTowardsTarget ? true : (distance2 < distance);

		//Stop once it is moving away again after having moved closer, i.e. it has overshot the target.
		if (position.dst(us.targetPosition) > distance && us.hasMovedTowardsTarget) {
			return false;
		}
		return true;
	}

	public final boolean arrive(UpdateState us, float delta) {
		// get the distance from the target
		position.set(bounds.x, bounds.y);
		desiredVelocity.set(us.targetPosition);

		desiredVelocity.sub(position).nor();
		float distance = position.dst(us.targetPosition);
		if (distance > us.slowingDistance) {
			desiredVelocity.scl(us.maxSpeed);
		} else {
			// Speed falls off linearly inside the slowing distance. For example, maxSpeed 200,
			// slowingDistance 100 and distance 25 give a desired speed of 50.
			desiredVelocity.scl(us.maxSpeed * distance / us.slowingDistance);
		}

		//Steering time
		desiredVelocity.sub(velocity);

		truncate(desiredVelocity, us.maxForce);

		//add steering vector to velocity
		velocity.add(desiredVelocity);

		position.x += velocity.x * delta;
		position.y += velocity.y * delta;
		if (rotate) {
			rotation = velocity.angle();
		}

		//Place bounds at new position
		bounds.x = position.x;
		bounds.y = position.y;

		// This uses the distance measured before this step's move.
		if ((us.rotateWhileBraking && distance < us.slowingDistance)) {
			//Turn towards the target rotation (or its opposite), more the closer it gets
			float percentageToSlowingDistance = (1 - distance / us.slowingDistance);
			float dt = (rotation - us.targetRotation);
			if (dt < 0) dt += 360;
			// This folds dt into about (-90, 90]. The control then turns toward whichever of the
			// target angle or its opposite is nearer. For example, rotation 300 and target 0 give
			// dt -60.
			if (dt > 90 && dt < 270) dt -= 180;
			else if (dt >= 270) dt -= 360;
			if (rotate) {
				rotation -= dt * percentageToSlowingDistance;
			}
		}
		//Check arrival threshold
		if (position.dst(us.targetPosition) < us.distanceThreshold) {
			// Only position is snapped here; update() snaps bounds when this returns false.
			position.set(us.targetPosition);
			return false;
		}
		return true;
	}

	/**
	 * Scales v down to length max if it is longer. For example, length 10 with max 4 scales by
	 * 0.4. A zero vector stays zero.
	 */
	public final void truncate(Vector2 v, float max) {
		//truncate the resulting steering force
		float scale = v.len() == 0 ? 0 : max / v.len();
		if (scale < 1.0f)
			v.scl(scale);
	}

	//Returns true if moved
	public final boolean update(float delta) {
		if(currentUpdate==null) return false;
		boolean moving = false, hasMoved=false;
		// This is an exact float comparison. Once snapped onto the target, movement is skipped and
		// only the wait counts down.
		if (bounds.x != currentUpdate.targetPosition.x || bounds.y != currentUpdate.targetPosition.y) {
			if (currentUpdate.slowingDistance > 0) {
				moving = arrive(currentUpdate, delta);
			}else{
				moving = seek(currentUpdate, delta);
			}
			if(!moving){
				bounds.x = currentUpdate.targetPosition.x;
				bounds.y = currentUpdate.targetPosition.y;
			}
			hasMoved=true;
		} 
		
		if (!moving) {
			// The wait only runs after arrival. Listeners fire, and the item is dropped on the
			// first update with wait at or below 0.
			if (currentUpdate.wait > 0) {
				currentUpdate.wait -= delta;
			} else {
				for (int i = 0; i < animationListeners.size; i++) {
					animationListeners.get(i).animationComplete(currentUpdate);
				}
				// This relies on the list iterator still sitting on currentUpdate, which
				// setCurrentUpdate leaves on the head.
				removeItem(currentUpdate, true);
			}
		}
		return hasMoved;
	}
	
	public final UpdateState getUpdateObject() {
		UpdateState us = updatePool.obtain();
		// Pooled objects keep old values, so they are reset before reuse.
		us.reset();
		return us;
	}

	//Used to set a movement that will overwrite others
	public final void setUpdate(UpdateState update){
		clearUpdates();addUpdate(update);
	}

	/**
	 * Adds an update to the object.
	 */
	public final void addUpdate(UpdateState update) {
		// The update is appended; it becomes current only when nothing is running.
		updateList.add(update);
		if (currentUpdate == null) {
			setCurrentUpdate();
		}
	}

	public final void clearUpdates() {
		updateList.iter();
		UpdateState update;
		while ((update = updateList.next()) != null) {
			removeItem(update, false);
		}
		currentUpdate = null;
	}

	private void removeItem(UpdateState update, boolean alterCurrentUpdate) {
		// The list removes the node last returned by next(), so next() must be called before this.
		updateList.remove();
		updatePool.free(update);
		if (alterCurrentUpdate) {
			setCurrentUpdate();
		}
	}

	private void setCurrentUpdate() {
		updateList.iter();
		// This is the head of the queue, or null when it is empty.
		currentUpdate = updateList.next();
	}

	public boolean hasQueuedUpdates() {
		// This is also true while the current update is only waiting.
		return currentUpdate != null;
	}

	/**
	 * @return distance from the current bounds position to the update's target position
	 */
	public float getDistanceToTarget(UpdateState update) {
		return update.targetPosition.dst(bounds.x,bounds.y);
	}
}
