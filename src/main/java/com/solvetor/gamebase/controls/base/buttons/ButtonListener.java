/*
 * Callbacks a Button calls on press and click; the defaults do nothing, and Button ignores the
 * returned values.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.solvetor.gamebase.controls.base.BaseControl;

public abstract class ButtonListener {

	public ButtonListener() {
		super();
	}

	public boolean clicked(BaseControl button) {
		return false;
	}

	public boolean buttonDown(BaseControl button) {
		return false;
	}

}
