/*
 * Listener base class with empty methods; subclasses override only the TextEdit events they need.
 */
package com.solvetor.gamebase.controls.input;

public class TextEditListener {

	public void gainedFocus(TextEdit textEdit) {
	}

	public void lostFocus(TextEdit textEdit) {
	}

	public void textChanged(TextEdit textEdit) {
	}
}
