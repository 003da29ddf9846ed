/*
 * A modal purchase dialog for one coin-priced item, built from the item's icon, title and
 * description. It adds a close button, a buy button with the coin cost painted on it, and a
 * currency display that opens a coin shop. Buying checks the app coin balance: with too few coins
 * it opens the subclass-supplied coin shop, otherwise it grants the item, deducts the coins and
 * closes. Closing without a completed buy reports failure to the item. The three buttons are
 * placed again on every width, height or screen size change.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.CurrencyDisplay;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.iap.PurchaseItem;
import com.solvetor.gamebase.iap.PurchaseListener;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.BitmapFontHelper;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

public abstract class PurchaseDialog extends IconDialog implements TextPainter, PurchaseListener {

	protected PurchaseItem purchaseItem;
	protected Button closeButton;
	protected TextButton buyButton;
	protected CurrencyDisplay currencyDisplay;
	private final String costString;
	private CoinShop coinShop;
	private boolean bought;

	public PurchaseDialog(ContainerScreen parent, PurchaseItem purchaseItem, NinePatchControl.Textures bgTextures, StrokeFontHelper.Settings titleFontSettings, StrokeFontHelper.Settings messageFontSettings, StrokeFontHelper.Settings buttonFontSettings, StrokeFontHelper.Settings currencyDisplayFontSettings, TextureRegion closeButtonTexture, float closeButtonSize, TextureRegion buyButtonTexture, float buttonSize, float width) {
		// The item supplies the icon, title and message; the icon sits above the text and the
		// dialog is modal.
		super(new IconDialogBuilder().setParent(parent).setWidth(width).setNinPatchTexture(bgTextures).setIcon(purchaseItem.getPurchaseIcon()).setTitle(purchaseItem.getPurchaseTitle()).setMessage(purchaseItem.getPurchaseDescription()).setIconLayout(IconDialog.IconLayout.TOP).setTitleFontSettings(titleFontSettings).setMessageFontSettings(messageFontSettings).setModal(true));
		this.purchaseItem = purchaseItem;

		closeButton = new Button(this, closeButtonTexture, closeButtonSize);
		closeButton.addClickListener(new ButtonListener() {
			@Override
			public boolean clicked(BaseControl callingControl) {
				close();
				return true;
			}
		});

		buyButton = new TextButton(this, buttonFontSettings, buyButtonTexture, LanguageManager.getString("button-Buy"), buttonSize);
		buyButton.addClickListener(new ButtonListener() {
			@Override
			public boolean clicked(BaseControl callingControl) {
				handlePurchase();
				return true;
			}
		});

		currencyDisplay = new CurrencyDisplay(this, currencyDisplayFontSettings, closeButtonSize);
		currencyDisplay.addClickListener(new ButtonListener() {
			@Override
			public boolean clicked(BaseControl callingControl) {
				openCoinShop();
				return true;
			}
		});
		// The cost text is built once, so a cost that changes later is not reflected in what
		// paintText draws.
		costString = Integer.toString(purchaseItem.getCoinCost());
		// Cleared after the builder has run, so any close-on-touch the base dialog does is
		// switched off for this dialog.
		closeOnTouch = false;
	}

	private void handlePurchase() {
		// The test is strict, so an exact balance is enough: a cost of 50 against a balance of 50
		// buys the item.
		if (ScribbleGame.appCurrency.getCurrentBalance() < purchaseItem.getCoinCost()) {
			openCoinShop();
		} else {
			purchaseItem.handPurchaseSucceeded();
			// Must be set before close(), because closed() reports a failed purchase whenever this
			// flag is still false.
			bought = true;
			ScribbleGame.userManager.getMe().addInventoryItem(purchaseItem.getId(), 1);
			ScribbleGame.appCurrency.deductCoins(purchaseItem.getCoinCost(), purchaseItem.getId(), "purchase");
			close();
		}
	}

	private void openCoinShop() {
		// The shop is kept so purchaseSucceeded can close it. It is asked for the full cost, not
		// the shortfall.
		coinShop = openCoinShop(purchaseItem.getCoinCost());
		coinShop.purchaseListener = this;
	}

	protected abstract CoinShop openCoinShop(int coinsNeeded);

	@Override
	protected void closed() {
		super.closed();
		// Closing after a purchase is not a failure.
		if (!bought) purchaseItem.handlePurchaseFailed();
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float delta) {
		super.paint(batch, delta);

	}

	@Override
	public void paintText(ScribbleSpriteBatch batch, float delta) {
		super.paintText(batch, delta);
		// The coin is the currency display's size scaled by the buy button's downscale and the
		// subclass coin scale, e.g. 80 × 1 × 1 = 80 px.
		float coinWidth = currencyDisplay.getWidth() * buyButton.getDownScale() * getButtonCoinScale();
		float coinHeight = currencyDisplay.getHeight() * buyButton.getDownScale() * getButtonCoinScale();
		// The coin's centre sits on the buy button's right edge, so half of it overhangs the
		// button.
		float coinX = buyButton.getDownscaleLeft() + buyButton.getDownscaleWidth() - coinWidth * 0.5f;
		// The coin is centred vertically on the button: for a 100 px button and an 80 px coin,
		// coinY is 10 px above the button's bottom.
		float coinY = buyButton.getScreenBottom() + (buyButton.getHeight() - coinHeight) * 0.5f;

		batch.draw(currencyDisplay.getButtonImage(), coinX, coinY, coinWidth, coinHeight);

		BitmapFontHelper font = currencyDisplay.getFontSettings().set();
		font.multiplyScale(getButtonCoinScale());
		// The cost text is fitted to 60% of the coin's width.
		GlyphLayout layout = font.setMaxTextWidth(costString, coinWidth * 0.6f);
		// The text baseline sits slightly above the coin's centre: for an 80 px coin and 20 px
		// text, 20 + 0.55 × 60 = 53 px above coinY.
		font.drawText(batch, costString, coinX, coinY + layout.height + (coinHeight - layout.height) * 0.55f, coinWidth, Align.center, false, true);
	}

	/**
	 * Subclasses override this to enlarge or shrink the coin and its text together.
	 */
	protected float getButtonCoinScale() {
		return 1f;
	}

	@Override
	public void purchaseSucceeded(Order order) {
		// After a successful coin order only the shop closes; this dialog stays open so the user
		// can press Buy again.
		if (coinShop != null)
			coinShop.close();
	}

	@Override
	public void purchaseFailed() {
	}

	@Override
	public void screenResized() {
		super.screenResized();
		placeButtons();
	}

	/**
	 * Not screenResized: IconDialog's layout calls setHeight, so a full re-layout from there
	 * recursed, and threw while the superclass constructor ran.
	 */
	private void placeButtons() {
		// The buttons are assigned only after the superclass constructor returns, so size calls
		// made during it skip placement.
		if (closeButton == null) return;
		// The close button overhangs the top-left corner by the margin, and the currency display
		// overhangs the top-right corner.
		closeButton.setLeft(-getMargin());
		closeButton.setTop(getHeight() + getMargin());

		buyButton.setLeft((getWidth() - buyButton.getWidth()) * 0.5f);
		// The buy button is centred horizontally and hangs half below the dialog's bottom edge.
		buyButton.setBottom(-buyButton.getHeight() * 0.5f);

		currencyDisplay.setRight(getWidth() + getMargin());
		currencyDisplay.setTop(getHeight() + getMargin());
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		placeButtons();
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		placeButtons();
	}

	@Override
	protected float getAdditionalHeightPx() {
		return BaseScreen.getSize(0.15f);
	}

	@Override
	protected float getMessageOffsetYPx() {
		// The negative offset moves the message down relative to where IconDialog would place it.
		return -BaseScreen.getSize(0.05f);
	}

}
