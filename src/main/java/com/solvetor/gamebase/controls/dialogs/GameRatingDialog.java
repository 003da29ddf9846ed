/*
 * Asks the player to rate the game, offering three buttons. Rate opens the store review page and
 * sets the next rating prompt time to Long.MAX_VALUE. Email opens a mail link whose subject is the
 * URL-encoded game display name. Close simply closes the dialog. The buttons are laid out in
 * screenResized relative to the dialog's size, which initialise calls after the base setup.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.Gdx;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.ImageButton;
import com.solvetor.gamebase.devicespecific.GameDeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.string.StringUtils;

public class GameRatingDialog  extends IconDialog
{
    private final ImageButton rateGameButton;
    private final ImageButton emailButton;
    private final Button closeButton;

    public GameRatingDialog(GameRatingDialogBuilder builder)
    {
        super(builder);
        // A touch on the dialog does not close it; it closes through its buttons.
        this.closeOnTouch = false;

        rateGameButton = new ImageButton(this, builder.buttonTexture, builder.rateButtonImage, 0.7f, 0.2f);
        rateGameButton.addClickListener(new ButtonListener()
        {
            @Override
            public boolean clicked(BaseControl control)
            {
                // Setting the next prompt time to the largest long value pushes any later rating
                // prompt out indefinitely.
                ScribbleGame.userManager.getMe().setShowNextRatingDialogAt(Long.MAX_VALUE);
                GameDeviceSpecific.get().openStoreForReview();
                close();
                return true;
            }
        });

        emailButton = new ImageButton(this, builder.buttonTexture, builder.emailButtonImage, 0.7f, 0.2f);
        emailButton.addClickListener(new ButtonListener()
        {
            @Override
            public boolean clicked(BaseControl control)
            {
                // The subject is the encoded display name followed by an encoded space and
                // "Feedback".
                Gdx.net.openURI("mailto:" + "feedback@studio.example?subject=" + urlEncodedGameName() + "%20Feedback");
                close();
                return true;
            }
        });

        closeButton = new Button(this, builder.closeButton, 0.09f);
        closeButton.addClickListener(new ButtonListener()
        {
            @Override
            public boolean clicked(BaseControl control)
            {
                close();
                return true;
            }
        });
    }

    private String urlEncodedGameName()
    {
        return StringUtils.encodeUrl(ScribbleGame.getGame().getDisplayName());
    }

    @Override
    public void initialise()
    {
        super.initialise();
        screenResized();
    }

    @Override
    public void screenResized()
    {
        super.screenResized();

        // Both action buttons are 0.27 of screen size wide and a third of that high.
        rateGameButton.setWidth(BaseScreen.getSize(0.27f));
        rateGameButton.setHeight(rateGameButton.getWidth() * 0.33f);        // TODO should this be relative to the texture image.

        emailButton.setWidth(rateGameButton.getWidth());
        emailButton.setHeight(rateGameButton.getHeight());

        // Left edges sit at 20% and 80% of the spare width. For example, a dialog 900 wide with
        // buttons 270 wide gives 126 and 504, leaving 126 on each outer side. The buttons dip 0.02
        // below the dialog.
        rateGameButton.setLeft((getWidth() - rateGameButton.getWidth()) * 0.2f);
        rateGameButton.setBottom(-BaseScreen.getSize(0.02f));

        emailButton.setLeft((getWidth() - rateGameButton.getWidth()) * 0.8f);
        emailButton.setBottom(rateGameButton.getBottom());

        // The close button sticks out 0.03 of screen size past the top-right corner.
        closeButton.setRight(getWidth() + BaseScreen.getSize(0.03f));
        closeButton.setTop(getHeight() + BaseScreen.getSize(0.03f));
    }

    /**
     * These overrides feed IconDialog's layout with pixel values derived from screen size or the
     * dialog width, and give the message area 95% of the width.
     */
    @Override
    protected float getAdditionalHeightPx()
    {
        return BaseScreen.getSize(0.05f);
    }

    @Override
    protected float getMessageOffsetYPx()
    {
        return BaseScreen.getSize(0.1f);
    }

    @Override
    protected float getMessageOffsetXPx()
    {
        return getWidth() * 0.05f;
    }

    @Override
    protected float getMessageAreaWidthMultiplier()
    {
        return 0.95f;
    }
}
