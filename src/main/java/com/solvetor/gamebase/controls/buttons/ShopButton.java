/*
 * Builds one square shop tile for a StoreItem: the item image, its name, an optional discount
 * banner and remove-adverts badge, and a buy button that shows the price. A click on either the
 * image or the buy button asks PurchaseManager to buy one unit. Layout is worked out in
 * screenResized, which setLeft and setBottom also trigger, and paint and paintText then draw from
 * those positions. While the price was unknown at construction, update keeps polling the item and
 * asking for prices to be loaded.
 */
package com.solvetor.gamebase.controls.buttons;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.iap.StoreItem;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;

/** A single shop item that the user can buy. */
public class ShopButton extends BaseControl implements TextPainter {

    /**
     * The entry shown by this tile; its texture, name, price and discount percentage feed
     * construction, layout and painting.
     */
    private final StoreItem item;
    private StrokeFontHelper.Settings discountBannerFontSettings, fontSettings;
    private Button button;
    private TextButton buyButton;
    /**
     * Height of the name strip at the bottom of the tile, set in screenResized and read by
     * paintText, so it is zero until the first layout.
     */
    private float textAreaHeight;
    /**
     * Whether the price was known at construction; when false, update keeps checking the item
     * every frame.
     */
    private final boolean hasPrice;

    public ShopButton(Container container, StoreItem item, StrokeFontHelper.Settings discountBannerFontSettings,
                      StrokeFontHelper.Settings fontSettings, StrokeFontHelper.Settings buyFontSettings,
                      TextureRegion buyButtonTexture, float width, float height) {
        super(container);
        this.item = item;
        this.discountBannerFontSettings = discountBannerFontSettings;
        this.fontSettings = fontSettings;
        setWidth(width);
        setHeight(height);
        // The image starts at the full tile width and is scaled down in screenResized if it is
        // taller than the space above the name strip.
        button = new Button(container, item.getTexture(), width);
        button.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                handlePurchase(1);
                return true;
            }
        });
        button.setVisible(false); // We will paint it ourselves
        // ALWAYS lets the hidden image still take clicks, since paint draws it directly instead of
        // the container.
        button.setReceivesInput(ReceivesInput.ALWAYS);
        hasPrice = item.hasPrice();
        // Placeholder label until prices arrive; update swaps in the real price string.
        String buyButtonText = hasPrice ? item.getPriceString() : "$....";
        buyButton = new TextButton(container, buyFontSettings, buyButtonTexture, buyButtonText, 0.15f);
        // Widens the buy button by 40%, so a 100 wide button becomes 140.
        buyButton.setWidth(buyButton.getWidth() * 1.4f);
        buyButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                handlePurchase(1);
                return true;
            }
        });
    }

    /**
     * Both click listeners route here with a quantity of one.
     */
    private void handlePurchase(int quantity) {
        PurchaseManager.get().handlePurchase(item, quantity);
    }

    @Override
    public void setLeft(float left) {
        super.setLeft(left);
        screenResized();
    }

    @Override
    public void setBottom(float bottom) {
        super.setBottom(bottom);
        screenResized();
    }

    @Override
    public boolean update(float delta) {
        // Each frame, copy the price in once it exists, otherwise request prices again.
        if (!hasPrice) {
            if (item.hasPrice()) {
                buyButton.setText(item.getPriceString());
            }
            else {
                PurchaseManager.get().loadPrices();
            }
        }
        return super.update(delta);
    }

    @Override
    public void screenResized() {
        super.screenResized();
        fontSettings.set();
        // Example: a height of 300 gives a 99 high name strip and 201 for the image; a 250 high
        // image gives a shrink factor of about 0.804 and ends up 201 high.
        textAreaHeight = 0.33f * getHeight();
        float spaceForShopImage = getHeight() - textAreaHeight;
        if (button.getHeight() > spaceForShopImage) {
            // Shrink button to fit
            float shrinkFactor = spaceForShopImage / button.getHeight();
            // Width and height use the same factor, so the image keeps its aspect ratio.
            button.setWidth(button.getWidth() * shrinkFactor);
            button.setHeight(button.getHeight() * shrinkFactor);
        }
        button.centreHorizontallyInControl(this);
        // Centres the image vertically in the space above the name strip.
        button.setBottom(getBottom() + textAreaHeight + (spaceForShopImage - button.getHeight()) * 0.5f);

        buyButton.centreHorizontallyInControl(this);
        // The buy button hangs below the tile, with a gap of a fifth of its own height.
        buyButton.setBottom(getBottom() - buyButton.getHeight() * 1.2f);
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
        // The panel background runs from the vertical middle of the buy button up to the top of
        // the tile, so the button sits half on the panel.
        float screenMiddle = buyButton.getScreenBottom() + buyButton.getHeight() * 0.5f;
        float panelHeight = getScreenTop() - screenMiddle;
        float panelBottom = screenMiddle;
        batch.draw(BaseAssets.get().shopPanel, getScreenLeft(), panelBottom,
                getWidth(), panelHeight);

        button.paint(batch, parentAlpha);
        if (item.getDiscountPercentage() > 0) {
            // The banner spans the full width, with its height from the texture's aspect, and is
            // centred on the top edge.
            float bannerHeight = BaseScreen.getScaledHeight(getWidth(), BaseAssets.get().discountBanner);
            batch.draw(BaseAssets.get().discountBanner, getScreenLeft(), getScreenTop() - bannerHeight * 0.5f,
                    getWidth(), bannerHeight);
        }
        // The no-ads badge appears only for a remove-adverts item the user does not yet own,
        // overlapping the bottom right of the image.
        int removeAdvertsCount = ScribbleGame.userManager.getMe().getInventoryItemCount("remove_adverts");
        if (item.isRemoveAdverts() && removeAdvertsCount == 0) {
            float noAdsWidth = getWidth() * 0.4f;
            float noAdsHeight = BaseScreen.getScaledHeight(noAdsWidth, BaseAssets.get().noAds);
            batch.draw(BaseAssets.get().noAds, getScreenRight() - noAdsWidth * 0.9f,
                    button.getScreenBottom() - (noAdsHeight * 0.2f), noAdsWidth, noAdsHeight);
        }
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float parentAlpha) {
        StrokeFontHelper font = fontSettings.set();
        // The name wraps at 90% of the width; layout.height is added because the text is drawn
        // down from the y given, which centres the block in the name strip.
        GlyphLayout layout = font.setMaxTextWidth(item.getName(), getWidth() * 0.9f);
        font.drawText(batch, item.getName(), getScreenLeft(), getScreenBottom() + layout.height +
                        (textAreaHeight - layout.height) * 0.5f, getWidth(), Align.center, false, true);

        if (item.getDiscountPercentage() > 0) {
            // The localised save text carries the percentage and is drawn just above the top edge,
            // over the banner.
            String discountString = LanguageManager.formatString("text-Save_{0}",
                    item.getDiscountPercentage());
            StrokeFontHelper discountFont = discountBannerFontSettings.set();
            layout = discountFont.setMaxTextWidth(discountString, getWidth() * 0.7f);
            discountFont.drawText(batch, discountString, getScreenLeft(),
                    getScreenTop() + layout.height, getWidth(), Align.center, false, true);
        }
    }
}
