package com.solvetor.gamebase.controls.input;

/**
 * Callbacks are empty, so subclasses override only the events they need.
 */
public class TextEditListener {

	public void gainedFocus(TextEdit position) {
	}

	public void lostFocus(TextEdit position) {
	}

	public void textChanged(TextEdit position) {
	}
}
