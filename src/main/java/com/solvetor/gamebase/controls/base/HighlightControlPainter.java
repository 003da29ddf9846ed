/*
 * Keeps a list of controls to highlight and paints each of them together with a tinted glow whose
 * brightness pulses over time. The glow goes either behind or in front of the controls, depending
 * on a flag. A control that paints its own glow does so; one that only supplies a glow texture has
 * that texture drawn over its screen bounds, widened by the glow padding. Controls that are
 * neither still get painted but get no glow.
 */
package com.solvetor.gamebase.controls.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.controls.background.BackgroundPainter;
import com.solvetor.gamebase.controls.tutorial.TutorialDialog;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.rendering.texturecache.GlowCreator;
import com.solvetor.gamebase.rendering.texturecache.GlowPainter;
import com.solvetor.gamebase.rendering.texturecache.Glowable;

/**
 * Used for highlighting an item. Allow controls to create their own glow if
 * they implement Glowable.
 * rendering of each control with a glow in one go
 * 
 */
public class HighlightControlPainter {
	private final Array<BaseControl> highlightControls = new Array<BaseControl>();

	public void addControl(BaseControl control) {
		highlightControls.add(control);
	}
	
	public void addControls(Array<BaseControl> _controls) {
		highlightControls.addAll(_controls);
	}

	public boolean removeControl(BaseControl control) {
		return highlightControls.removeValue(control, true);
	}
	
	//Pulse between min and max every pulseInMS
	public void paint(ScribbleSpriteBatch batch, int pulseInMS, float min, float max, Color c, boolean paintGlowBehindControls) {
		if (paintGlowBehindControls) {
			paintGlow(batch, pulseInMS, min, max, c);
			paintControl(batch);
		} else {
			paintControl(batch);
			paintGlow(batch, pulseInMS, min, max, c);
		}
		// Resets the tint so that later drawing with the same batch is not coloured by the glow.
		batch.setColor(Color.WHITE);
	}

	private void paintGlow(ScribbleSpriteBatch batch, int pulseInMS, float min, float max, Color c) {
		// The phase (millis % pulseInMS) / pulseInMS runs from 0 to 1, so the sine rises from 0 to
		// 1 and back once per period. For example, with 500 ms, min 0 and max 1, the brightness is
		// 0 at 0 ms and 1 at 250 ms. pulseInMS must be non-zero.
		float renderVal = min + MathUtils.sin(((float) (TimeUtils.millis() % pulseInMS) / pulseInMS) * MathUtils.PI) * (max - min);
		for (int i = 0; i < highlightControls.size; i++) {
			// The alpha is scaled along with the RGB channels, so the whole glow fades.
			batch.setColor(c.r * renderVal, c.g * renderVal, c.b * renderVal, c.a * renderVal);
			BaseControl bc = highlightControls.get(i);
			if (bc instanceof GlowPainter) {
				((GlowPainter) bc).paintGlow(batch);
			} else if (bc instanceof Glowable) {
				DynamicTextureRegion dt = ((Glowable) bc).getGlow(batch);
				if (dt != null) {
					float padding = GlowCreator.getPadding();
					// The texture is widened by the padding on every side. For example, with
					// padding 10, a 100x50 control at (20,30) gets a glow drawn at (10,20) with
					// size 120x70.
					float x = bc.getScreenLeft() - padding, y = bc.getScreenBottom() - padding, width = bc.getWidth() + 2 * padding, height = bc.getHeight() + 2 * padding;
					batch.draw(dt, x, y, width, height);
				}
			}
		}
	}

	private void paintControl(ScribbleSpriteBatch batch) {
		for (int i = 0; i < highlightControls.size; i++) {
			BaseControl bc = highlightControls.get(i);
			// Tutorial dialogs can still glow, but are not painted here.
			if (bc instanceof TutorialDialog) {
				continue;
			}
			if (bc instanceof BackgroundPainter) {
				((BackgroundPainter) bc).paintBackground(batch);
			}
			bc.paintIncludingText(batch, 0);
		}
	}

	public void paint(ScribbleSpriteBatch batch) {
		// The defaults are a white glow that pulses from 0 to full every 500 ms and is drawn over
		// the controls.
		paint(batch, 500, 0, 1, Color.WHITE, false);
	}
}
