/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.solvetor.androidcore.adproviders;

public class AmazonAdProvider {
}
