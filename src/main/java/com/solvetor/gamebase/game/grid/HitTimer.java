package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.utils.FloatArray;
import com.solvetor.gamebase.game.flowcontrol.Updatable;

/** HitTimer handles time delayed hits. */
public class HitTimer implements Updatable {
    /**
     * These are parallel arrays; index i of `hitTimers` and of `hitValues` describe the same
     * pending hit.
     */
    FloatArray hitTimers = new FloatArray(false, 5);
    FloatArray hitValues = new FloatArray(false, 5);
    FloatArray hits = new FloatArray(false, 5);

    /** Add a hit to the timer. */
    public void addHitTime(float timer, float hitValue) {
        hitTimers.add(timer);
        hitValues.add(hitValue);
    }

    /** Returns true if there is a hit waiting to be delivered. */
    public boolean hitWaiting() {
        return hits.size > 0;
    }

    /** Returns the next hitValue to be delivered. */
    public float getNextHitValue() {
        if (hits.size > 0) {
            // Delivered hits come out last-in first-out. When none is waiting, -1 is returned.
            return hits.removeIndex(hits.size-1);
        }

        return -1;
    }

    /** Update the timer, and return true if there are hits still counting down. */
    @Override
    public boolean update (float delta) {
        int i = 0;
        while (i<hitTimers.size) {
            hitTimers.set(i, hitTimers.get(i)-delta);

            if (hitTimers.get(i) <= 0) {
                hits.add(hitValues.get(i));
                // The arrays are unordered, so `removeIndex` moves the last entry into slot i. The
                // loop therefore repeats i without stepping forward.
                hitTimers.removeIndex(i);
                hitValues.removeIndex(i);
                continue;
            }

            i++;
        }

        return hitTimers.size > 0;
    }

    /** Copy the values from another HitTimer. */
    public void copy(HitTimer hitTimer) {
        clear();
        hitTimers.addAll(hitTimer.hitTimers);
        hitValues.addAll(hitTimer.hitValues);
        hits.addAll(hitTimer.hits);
    }

    /** Clear all hits */
    public void clear() {
        hitTimers.clear();
        hitValues.clear();
        hits.clear();
    }

    /** Returns true if there are any queued hits. */
    public boolean hasQueuedHit() {
        return hitTimers.size > 0 || hits.size > 0;
    }

    /** Return the number of items in the timer. */
    public int size() {
        return hitTimers.size + hits.size;
    }
}
