package com.solvetor.utils.reflection;

/**
 * Marks a class that ReflectedConstructor may build, so that ProGuard keeps its constructors.
 */
public interface ReflectedConstruction {
}
