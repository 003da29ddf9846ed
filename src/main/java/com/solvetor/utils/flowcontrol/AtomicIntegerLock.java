/*
 * A spin lock in which an AtomicInteger flips between 0 (free) and 1 (held), recording the owning
 * thread's id and name so that only that thread may unlock and errors can name it. Blocking
 * acquisition retries the non-blocking attempt every millisecond until a deadline.
 */
package com.solvetor.utils.flowcontrol;

import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.utils.gwt.GwtHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicIntegerLock {
	private final AtomicInteger lockingInt = new AtomicInteger();
	private volatile String lockingTheadName;
	private volatile long lockingThreadId = -1;
	
	public boolean isLocked(){
		return lockingInt.get() > 0;
	}
	
	public boolean lockNonBlocking(){
		long currentThreadId = GwtHelper.get().getThreadId();
		// A thread that already owns the lock gets true without touching the counter, so a second
		// lock call succeeds, but one unlock still releases it fully.
		if (lockingThreadId == currentThreadId){
			if (lockingInt.get() == 1) return true; //This thread already has the lock
		}
		boolean success = lockingInt.compareAndSet(0, 1);
		if (success){
			lockingThreadId = currentThreadId;
			lockingTheadName = GwtHelper.get().getThreadName();
		}
		return success;
	}
	
	public void unlock(){
		long currentThreadId = GwtHelper.get().getThreadId();
		if (lockingThreadId != currentThreadId){
			String currentThreadName = GwtHelper.get().getThreadName();
			throw new AtomicLockException("Trying to unlock from a thread that didn't lock the object. Locked by " + lockingTheadName + " trying to unlock with " + currentThreadName);
		} else {
			// The owner is cleared before the counter is reset, and a counter that was not 1
			// raises an exception.
			lockingThreadId = -1;
			boolean success =lockingInt.compareAndSet(1, 0);
			if (!success){
				throw new AtomicLockException("Thread was not locked");
			}
		}
	}
	
	public void lockBlocking(){
		lockBlocking(Integer.MAX_VALUE);
	}
	
	/** Returns true if the lock was claimed within the timeout */
	public boolean lockBlocking(long timeoutMs){
		long endTime = TimeUtils.millis() + timeoutMs; 
		boolean lockSuccess;
		// With timeoutMs 0 the first attempt still runs, and only a failed attempt reaches the
		// deadline check, which then returns false.
		while (!(lockSuccess = lockNonBlocking())){
			if (TimeUtils.millis() >= endTime){ return false; }
			GwtHelper.get().sleepWait(1);
		}
		return lockSuccess;
	}

}
