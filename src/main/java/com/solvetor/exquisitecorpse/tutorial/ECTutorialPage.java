/*
 * An empty subclass of TutorialPage that adds no members.
 */
package com.solvetor.exquisitecorpse.tutorial;

import com.solvetor.gamebase.controls.tutorial.TutorialPage;

public class ECTutorialPage extends TutorialPage{
}
