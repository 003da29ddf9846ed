/*
 * Shows a splash screen while the shared assets load, and then runs the sequence that starts the
 * game once loading is done. The constructor builds the logo and progress bar from a small atlas,
 * and load() starts the asset queue and the optional user fetch. resize() lays out the logo and
 * the bar. update() polls until both the assets and the user fetch are finished, then runs the
 * completion calls once and disposes the atlas. transitionRequested keeps paint() from drawing
 * after that, and keeps the completion calls from running a second time.
 */
package com.solvetor.gamebase.screens;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.solvetor.gamebase.controls.progressbars.LoadingProgressBar;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.devicespecific.GameDeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.settings.GameSettings;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;

public class LoadingScreen extends ContainerScreen {

	/**
	 * Set on pause or hide; once true, the loading time is not logged, because the measured span
	 * would include the time the screen was away.
	 */
	boolean ignoreLoadTime = false;

	long loadTimer = TimeUtils.millis();

	private boolean transitionRequested = false;

	LoadingProgressBar progressBar;
	TextureAtlas atlas;
	TextureRegion companyLogo;

	private float logoHeight, logoWidth;

	public LoadingScreen(final ScribbleGame game) {
		super(game);

		GwtHelper.get().setUiThreadName();

		ScribbleGame.analyticsManager.initialise();

		// Any exception from loading client settings is ignored, so the screen is still built.
		try {
			game.LoadClientSettings();
		} catch(Exception e) {}

		atlas = new TextureAtlas(Gdx.files.getFileHandle("graphics/packs/loadingpack.txt", Files.FileType.Internal));

		companyLogo = atlas.findRegion("company-logo");

		TextureAtlas.AtlasRegion loadingEnd = atlas.findRegion("loading-end"), loadingMiddle = atlas.findRegion("loading-mid");

		progressBar = new LoadingProgressBar(this, loadingEnd, loadingMiddle);

		if(ScribbleGame.googlePlusIntegration != null)
			ScribbleGame.googlePlusIntegration.showPlus1Button(true);

		game.loadingStarted();
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float delta) {

		// After the transition is requested the atlas has been disposed, so the logo regions must
		// not be drawn.
		if(this.transitionRequested) return;

		Gdx.gl20.glClearColor(1, 1, 1, 1);

		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Centred horizontally, and placed at 55% of the spare height: with a height of 1000 and a
		// logo height of 200, y is 440.
		batch.draw(companyLogo,
				(getWidth() - logoWidth) * 0.5f,
				(getHeight() - logoHeight) * 0.55f,
				logoWidth, logoHeight);

		// The bar is refreshed every frame from the asset manager's progress.
		progressBar.progress = BaseAssets.get().getLoadingProgress();

		progressBar.paint(batch, delta);

	}

	@Override
	protected void load() {

		// Restarts the timer here so that the logged time covers the asset queue.
		loadTimer = TimeUtils.millis();

		fade = 0;

		BaseAssets.get().queue();

		if(ScribbleGame.userManager != null)
			ScribbleGame.userManager.loadMeAsync();
	}

	@Override
	public void hide() {
		ignoreLoadTime = true;

		if(ScribbleGame.googlePlusIntegration != null)
			ScribbleGame.googlePlusIntegration.showPlus1Button(false);

		super.hide();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		new ScreenViewport(camera).update(width, height,true);
		// The logo size is computed here rather than in the constructor, so paint() relies on
		// resize() having run first.
		this.logoWidth = getSize(0.775f);
		this.logoHeight = getScaledHeight(logoWidth, companyLogo);

		progressBar.setWidth(getSize(0.6f));
		progressBar.setHeight(getSize(0.025f));
		progressBar.setLeft((getScreenWidth() - progressBar.getWidth()) * 0.5f);
		// The bar sits at 42% of the spare height, below the logo: 0.42 × (1000 − 200) = 336.
		progressBar.setBottom((getScreenHeight() - logoHeight) * 0.42f);
	}

	@Override
	public void pause() {

		super.pause();

		ignoreLoadTime = true;
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	protected boolean update(float delta) {

		// Completion waits for the assets to finish and for any user fetch to end, and runs only
		// once.
		if(BaseAssets.get().load()
				&& (ScribbleGame.userManager == null || !ScribbleGame.userManager.isLoadingMe())
				&& !transitionRequested) {

			GlCache.getShaders();

			BaseAssets.get().loadingComplete();

			if (!ignoreLoadTime)
				ScribbleGame.analyticsManager.logTiming("loading", null, null, TimeUtils.millis() - loadTimer);

			GameSettings.get().load();

			LanguageManager.setLanguage("en");

			game.getAdvertsManager().loadingComplete();

			game.loadingComplete();

			DeviceSpecific.get().loadingComplete();

			if (GameDeviceSpecific.get() == null)
				Logger.warning("GameDeviceSpecific Warning", "No GameDeviceSpecific instance created", false);

			game.afterLoadingComplete();

			game.setLoadingComplete(true);

			// Purchases are restored only when not on iOS; prices and orders are handled below on
			// every platform that supports purchases.
			if ((!(GdxUtils.isIos())) && PurchaseManager.supportsPurchases())
				PurchaseManager.get().restorePurchases();

			// Set before dispose() so that later paint() and update() calls skip the disposed
			// atlas and the completion block.
			transitionRequested = true;

			if (PurchaseManager.supportsPurchases()) {
				PurchaseManager.get().loadPrices();
				PurchaseManager.get().processOrders();
			}

			dispose();

			this.fade = 1;
		}

		// Always reports a change, so the screen is repainted each frame.
		return true;
	}

	@Override
	public void dispose() {
		atlas.dispose();
		super.dispose();
	}
}
