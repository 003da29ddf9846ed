/*
 * A particle that shows a string rendered through a stroke font cache, falls under gravity with
 * friction, and fades over its life. setUp renders the text once to learn its size and centre it
 * on the given point. update moves only y, and paint works out an alpha from the remaining life
 * ratio. paint draws the cached texture and renders again only when the cache has nothing for the
 * stored key.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.colour.ColourUtils;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;

public class TextParticle extends Particle {

  private float x, y;
  public float yVelocity;

  private StrokeFontHelper.Settings fontSettings;

  private float maxTextWidth;

  private Object textureKey;

  private String text;

  private float startLife;

  private float fadePeriod;

  private float friction;
  private float gravity;

  public void setUp(String text, StrokeFontHelper.Settings fontSettings, float maxTextWidth, float x, float y, float gravityPer, float friction, float life, float fadeTimePer) {

      this.startLife = life;
      this.text = text;
      this.maxTextWidth = maxTextWidth;
      this.fontSettings = fontSettings;
      this.x = x;
      this.y = y;
      this.yVelocity = 0;
      // Gravity is a fraction of the screen's short edge, so the fall looks the same at any
      // resolution.
      this.gravity = BaseScreen.getShortEdge() * gravityPer;
      // The friction argument is stored as a retention factor: 0.1 becomes 0.9, and clamping keeps
      // it between 0 and 1.
      this.friction = 1 - MathUtils.clamp(friction, 0, 1);
      // The key is cleared so that getTextureRegion below fetches a fresh key for the new text. It
      // has to be cleared before that call.
      this.textureKey = null;
      this.fadePeriod = fadeTimePer;

      // Rendering without a batch here only serves to measure the region, so the text can be
      // centred on x and y.
      TextureRegion region = getTextureRegion(null);
      this.x -= region.getRegionWidth() * 0.5f;
      this.y -= region.getRegionHeight() * 0.5f;

      super.setUp(life);

  }

  @Override
    public boolean update(float elapsedTime) {

      yVelocity -= gravity * elapsedTime;

      // Velocity is scaled by (1 + elapsedTime) times friction. With friction 0.9 and a 0.1 step,
      // the factor is 0.99.
      yVelocity *= (1 + elapsedTime) * friction;

      y += yVelocity * elapsedTime;

      return super.update(elapsedTime);

  }

    @Override
    public void paint(ScribbleSpriteBatch batch) {

      // When life is above 0.8 of startLife, alpha is (1 - fade) / 0.2, so fade 0.9 gives 0.5.
      // When life is below fadePeriod, alpha is fade / fadePeriod, so fade 0.1 with period 0.2
      // gives 0.5. Otherwise alpha stays at 1.
      float fade = life/startLife;
      float alpha = 1;
      if (fade > 0.8) {
        alpha = (1 - fade) / 0.2f;
      } else if (fade < fadePeriod) {
        alpha = fade / fadePeriod;
      }

      batch.setPackedColor(ColourUtils.getFloatColourPremultipliedAlpha(0xFFFFFFFF, alpha));

      // This lookup does not draw. A null result makes the next line render the text again with
      // the batch.
      TextureRegion region = fontSettings.getDrawer().getFromCacheWithKeyNoDraw(textureKey);

      batch.draw(null == region ? getTextureRegion(batch) : region, x, y);

    }

    private TextureRegion getTextureRegion(ScribbleSpriteBatch batch) {

      // The font settings are applied before any drawer call, because the key and the rendering
      // depend on them.
      fontSettings.set();

      if (maxTextWidth > 0) {
        fontSettings.getDrawer().setMaxTextWidth(text, maxTextWidth);
      }

      // The key is computed once per setUp and then reused for every paint.
      if (textureKey == null) {
        textureKey = fontSettings.getDrawer().getKey(text);
      }

      return fontSettings.getDrawer().getFromCacheWithKey(batch, textureKey, text, 0, Align.left, false);

    }
   
}
