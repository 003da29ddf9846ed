/*
 * A value that can fold another value of the given type into itself and report the result as a
 * boolean.
 */
package com.solvetor.backendshared.flowcontrol;

public interface Mergeable<E>
{
	public boolean merge(E other);
}
