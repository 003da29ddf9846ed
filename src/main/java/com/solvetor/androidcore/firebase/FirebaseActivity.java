/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvetor.androidcore.firebase;

public class FirebaseActivity {

}
