/*
 * A coin-image text button whose label is read from the app currency balance every time the text
 * is asked for, so the stored text stays empty. It keeps its colour when disabled and limits the
 * text to 80% of the usual width.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.memorysavers.IntString;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;

public class CurrencyDisplay extends TextButton {

	private final IntString currentBalance = new IntString(0);

	public CurrencyDisplay(Container container, StrokeFontHelper.Settings fontSettings, float size) {
		super(container, fontSettings, BaseAssets.get().coinFlat, "", size);
		setMaintainColourWhenDisabled(true);
	}

	@Override
	public String getText() {
		// The balance is written into one reused IntString and turned into text on each call.
		currentBalance.value = ScribbleGame.appCurrency.getCurrentBalance();
		return currentBalance.toString();
	}

	@Override
	protected float getMaxTextWidthScale() {
		return 0.8f;
	}

}
