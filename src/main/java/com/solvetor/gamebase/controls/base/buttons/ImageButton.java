/*
 * A Button that draws a second, foreground image centred over its base image, scaled to fit inside
 * it and shrinking with the press animation. paint draws the base through Button.paint, then the
 * foreground, greyscale when disabled, and then puts back whatever shader the batch had.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class ImageButton extends Button {

	protected TextureRegion foregroundImage;

	/**
	 * Packed colour that tints only the foreground; paintForegroundImage resets the batch to white
	 * afterward.
	 */
	private float foregroundColour = Color.WHITE_FLOAT_BITS;
	private float imageSize;

	public ImageButton(Container container, TextureRegion baseTexture, TextureRegion foreground, float foregroundSize, float buttonSize) {
		super(container, baseTexture, buttonSize);
		foregroundImage = foreground;
		imageSize = foregroundSize;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
		super.paint(batch, parentAlpha);

		if (foregroundImage != null) {
			ShaderProgram shader = batch.getShader();
			if (!enabled && !maintainColour)
				batch.setShader(GlCache.getShaders().getGrayscaleShader());
			paintForegroundImage(batch);
			batch.setShader(shader);
		}
	}

	private void paintForegroundImage(ScribbleSpriteBatch batch) {
		batch.setPackedColor(foregroundColour);

		// Fits the image inside the box while keeping its aspect ratio: a 200x100 box, a 50x50
		// image and imageSize 0.6 give min(4, 2) * 0.6 = 1.2, so it is drawn 60x60 in the centre.
		float scale = Math.min(getWidth() / foregroundImage.getRegionWidth(), getHeight() / foregroundImage.getRegionHeight()) * imageSize * downScale;
		float width = foregroundImage.getRegionWidth() * scale;
		float height = foregroundImage.getRegionHeight() * scale;

		batch.draw(foregroundImage, getScreenLeft() + (getWidth() - width) * 0.5f, getScreenBottom() + (getHeight() - height) * 0.5f, width, height);
		batch.setColor(Color.WHITE);
	}

	public void setForegroundColour(float foregroundColour) {
		this.foregroundColour = foregroundColour;
	}

	public void setForegroundImageSize(float foregroundImageSize) {
		imageSize = foregroundImageSize;
	}

	/** set foreground image size in pixels */
	public void setForegroundImageSizePx(float pixels) {
		// Turns pixels into a fraction using the larger ratio: 40 px on a 200x100 box gives
		// max(0.4, 0.2) = 0.4, and for a square image the fit scale 2 * 0.4 draws it 40 px wide.
		imageSize = Math.max(pixels / getHeight(), pixels / getWidth());
	}
}
