/*
 * Shows an image that, after startSlam, appears at twenty times its size and shrinks to normal
 * size over successive updates, scaled about its centre. A swish plays when the slam starts. A
 * crash and a single listener callback fire when it lands. hasSlammed arms and disarms that
 * landing so it is reported once per startSlam.
 */
package com.solvetor.gamebase.components;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.visual.Image;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.sound.GameSound;

public class SlamImage extends Image {

	public interface SlamListener {
		public void Slammed(SlamImage sender);
	}

	public SlamImage(Container container, TextureRegion texture, float depth, GameSound swishSound, GameSound crashSound)
	{
		super(container, texture, depth);

		this.swishSound = swishSound;
		this.crashSound = crashSound;

		forcePaintText = true;
	}

	@Override
	public void paint(ScribbleSpriteBatch sb, float parentAlpha)
	{
		super.paint(sb, parentAlpha);
	}

	float scale = 1.0f;

	@Override
	protected float getXScale() {
		return scale;
	}

	@Override
	protected float getYScale() {
		return scale;
	}
	
	@Override
	protected float getXOrigin() {
		return 0.5f;
	}

	@Override
	protected float getYOrigin() {
		return 0.5f;
	}

	private SlamListener slamListener;
	/**
	 * Starts true so that no crash sound or callback fires until startSlam arms it.
	 */
	private boolean hasSlammed = true;
	
	@Override
	public boolean update(float deltaTime)
	{
		// Shrinks by ten times its own size per second: at 60 fps each frame keeps 5/6 of the
		// scale, so 20 reaches 1 after about 17 frames. A deltaTime of 0.1 s or more drops it to 0
		// or below in one step, and the clamp below turns that into 1.
		if (scale > 1.0f)
			scale -= 10 * scale * deltaTime;

		if (scale <= 1.0f)
		{
			scale = 1.0f;

			if (!hasSlammed)
			{
				if (crashSound != null)
					crashSound.play();

				hasSlammed = true;

				if (slamListener != null)
					slamListener.Slammed(this);
			}
		}

		return super.update(deltaTime);
	}
	
	public void startSlam()
	{
		setVisible(true);
		scale = 20.0f;

		hasSlammed = false;
		if (swishSound != null)
			swishSound.play();
	}

	public void setListener(SlamListener listener)
	{
		slamListener = listener;
	}

	private final GameSound swishSound, crashSound;

	public boolean hasSlammed()
	{
		return hasSlammed;
	}
}
