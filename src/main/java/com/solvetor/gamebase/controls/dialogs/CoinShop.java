/*
 * Shows coin packs as ShopButtons in a two-column, vertically scrolling grid inside a ScrollPanel,
 * with a title and a currency display in the top right corner. Only packs that give at least
 * coinsRequired coins are listed. Each item's discount is computed against the most expensive pack
 * per coin, and the calculation is retried in update until every price is known. The dialog
 * registers with PurchaseManager on construction, unregisters in remove, and forwards purchase
 * results to the optional purchaseListener. Subclasses can change the title offset and the scroll
 * panel proportions.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.CurrencyDisplay;
import com.solvetor.gamebase.controls.buttons.ShopButton;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.iap.PurchaseListener;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.iap.StoreItem;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

/** Coin shop dialog. */
public abstract class CoinShop extends Dialog implements TextPainter, PurchaseListener {

    private final StrokeFontHelper.Settings titleFont;
    protected String title;
    private final CurrencyDisplay currencyDisplay;
    private final ScrollPanel scrollPanel;
    private final Array<StoreItem> items;
    /**
     * Set only once every item had a price, which stops further recalculation.
     */
    private boolean discountsCalculated;
    /**
     * Optional outside receiver of forwarded purchase results; may be null.
     */
    public PurchaseListener purchaseListener;
    /**
     * Minimum coins an item must give to be listed; any value above zero also makes
     * isNotEnoughCoins true.
     */
    private final int coinsRequired;

    public CoinShop(ContainerScreen parent, String title, NinePatchControl.Textures backgroundTextures,
                    TextureRegion background, NinePatchControl.Textures scrollPanelTextures,
                    StrokeFontHelper.Settings titleFont, StrokeFontHelper.Settings discountBannerFontSettings,
                    StrokeFontHelper.Settings fontSettings, StrokeFontHelper.Settings buyFontSettings,
                    StrokeFontHelper.Settings currencyFontSettings, float width, float height,
                    Array<StoreItem> items, int coinsRequired) {
        super(new DialogBuilder().setParent(parent).setNinPatchTexture(backgroundTextures).setWidth(width).setHeight(height));
        this.title = title;
        this.titleFont = titleFont;
        this.items = items;
        this.coinsRequired = coinsRequired;
        setEnableBackButton(true);

        scrollPanel = new ScrollPanel(this, scrollPanelTextures,
                width * getScrollPanelRelativeWidth(), height * getScrollPanelRelativeHeight());
        scrollPanel.scrollY = true;
        // Two square columns at 45% of the panel width each, and the remaining 10% is split into
        // three gaps; a 1000 wide panel gives 450 buttons and gaps of about 33.3.
        float buttonWidth = scrollPanel.getWidth() * 0.45f;
        float buttonHeight = buttonWidth;
        float xSeparation = (scrollPanel.getWidth() - buttonWidth * 2) / 3;
        // Rows are placed downward from y, and setScrollBoundsToChildren later fits the scroll
        // range around them.
        float y = scrollPanel.getHeight();
        // Run before the buttons exist, so discounts are ready for the first paint if prices are
        // already loaded.
        calculateDiscounts();
        float x = xSeparation;
        for (int c = 0; c < items.size; c++) {
            StoreItem item = items.get(c);
            if (item.getCoinsToReceive() >= coinsRequired) {
                ShopButton button = new ShopButton(scrollPanel, item, discountBannerFontSettings,
                        fontSettings, buyFontSettings, background, buttonWidth, buttonHeight);
                button.setLeft(x);
                button.setBottom(y);
                x += buttonWidth + xSeparation;
                // With the 1000 example, x after the first button is about 516.7 and 516.7 + 450 <
                // 1000, so the second stays in the row; after the second x is about 1000, so the
                // grid wraps, dropping six gaps plus a button height.
                if (x + buttonWidth >= scrollPanel.getWidth()) {
                    y -= xSeparation * 6 + buttonHeight; // Move on to the next row
                    x = xSeparation;
                }
            }
        }
        scrollPanel.setScrollBoundsToChildren(BaseScreen.getSize(0.1f));

        currencyDisplay = new CurrencyDisplay(this, currencyFontSettings, 0.12f);
        currencyDisplay.setEnabled(false);
        currencyDisplay.setMaintainColourWhenDisabled(true);

        // Paired with the removal in remove.
        PurchaseManager.get().addPurchaseListener(this);
    }

    public boolean isNotEnoughCoins() {
        return coinsRequired > 0;
    }

    @Override
    public boolean update(float delta) {
        // Retried every frame until all items have prices.
        calculateDiscounts();
        return super.update(delta);
    }

    private void calculateDiscounts() {
        if (discountsCalculated) {
            return;
        }
        boolean allHasPrices = true;
        int c;
        // Work out the highest price per coin
        double highestPricePerCoin = -1;
        for (c = 0; c < items.size; c++) {
            StoreItem item = items.get(c);
            if (!item.hasPrice()) {
                allHasPrices = false;
            }
            else if (item.getCoinsToReceive() > 0) {
                double pricePerCoin = item.getPriceDouble() / item.getCoinsToReceive();
                if (pricePerCoin > highestPricePerCoin) {
                    highestPricePerCoin = pricePerCoin;
                }
            }
        }
        if (highestPricePerCoin <= 0) {
            return;
        }
        for (c = 0; c < items.size; c++) {
            StoreItem item = items.get(c);
            if (item.hasPrice() && item.getCoinsToReceive() > 0) {
                double pricePerCoin = item.getPriceDouble() / item.getCoinsToReceive();
                // Example: a highest cost of 0.01 per coin and a pack at 10.00 for 2000 coins
                // (0.005 per coin) gives round((1 - 0.5) * 100) = 50%; the priciest pack per coin
                // gets 0%.
                item.setDiscountPercentage((int) Math.round((1 - pricePerCoin / highestPricePerCoin) * 100));
            }
        }
        // Items with prices still get discounts when some are missing, but the whole calculation
        // repeats on the next update.
        if (allHasPrices) {
            discountsCalculated = true; // Once we've managed to calculate discounts for everything, no need to do again
        }
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float parentAlpha) {
        StrokeFontHelper font = titleFont.set();
        font.setMaxTextWidth(title, getWidth() * 0.8f);
        font.drawText(batch, title, getScreenLeft(), getScreenTop() + getTitleYOffset(), getWidth(),
                Align.center, false, true);
    }

    protected float getTitleYOffset() {
        // Negative, so the title is drawn a BaseScreen size of 0.04 below the dialog's top edge.
        return -BaseScreen.getSize(0.04f);
    }

    @Override
    protected void closed() {
        super.closed();
        // The scroll panel is removed as the dialog closes.
        scrollPanel.remove();
    }

    @Override
    public void remove() {
        super.remove();
        // Unregistering stops PurchaseManager calling back into a removed dialog.
        PurchaseManager.get().removePurchaseListener(this);
    }

    @Override
    public void screenResized() {
        super.screenResized();
        // Centres the panel horizontally, with its bottom at 12% of the dialog height.
        scrollPanel.setLeft((getWidth() - scrollPanel.getWidth()) * 0.5f);
        scrollPanel.setBottom(getHeight() * 0.12f);
        // The currency display overhangs the top right corner by 30% of its size and is moved in
        // front of the scroll panel.
        currencyDisplay.setLeft(getWidth() - currencyDisplay.getWidth() * 0.7f);
        currencyDisplay.setBottom(getHeight() - currencyDisplay.getHeight() * 0.7f);
        currencyDisplay.moveInFrontOfControl(scrollPanel);
    }

    @Override
    public void purchaseSucceeded(Order order) {
        if (purchaseListener != null) {
            purchaseListener.purchaseSucceeded(order);
        }
    }

    @Override
    public void purchaseFailed() {
        if (purchaseListener != null) {
            purchaseListener.purchaseFailed();
        }
    }

    /**
     * Fractions of the dialog size used for the scroll panel; subclasses may override them.
     */
    protected float getScrollPanelRelativeHeight() {
        return 0.8f;
    }

    protected float getScrollPanelRelativeWidth() {
        return 0.9f;
    }
}
