/*
 * Unchecked error raised by AtomicIntegerLock on invalid unlocks.
 */
package com.solvetor.utils.flowcontrol;

public class AtomicLockException extends RuntimeException {
	public AtomicLockException(String message){
		super(message);
	}
}
