package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.screens.ContainerScreen;

/**
 * Allows the building of {@link Dialog} objects
 * @param <B> The builder which extends {@link DialogBuilderGeneric} so builder can have strongly typed returns when
 * linking setter methods. 
 */
public abstract class DialogBuilderGeneric<B extends DialogBuilderGeneric<B>> {
	/**
	 * See {@link Dialog#isModal()}
	 */
	protected boolean modal = true;
	/**
	 * The parent screen for this dialog
	 */
	protected ContainerScreen parent;
	/**
	 * Nine patch textures used to draw this dialog
	 */
	protected NinePatchControl.Textures ninPatchTexture;
	/**
	 * Width of the dialog as value between 0->1 where 1 is the full width of the screen
	 */
	protected float width = 0.5f;
	/**
	 * Height of the dialog as value between 0->1 where 1 is the full height of the screen, see {@link #width}
	 */
	protected float height = 0.5f;
	/**
	 * When set, the dialog is drawn with this image instead of the nine patch.
	 */
	protected TextureRegion backgroundTexture;
	/**
	 * A modal dialog hold the parents input blocked just when the dialog is open
	 * @param modal Should this dialog be modal
	 * @return
	 */
	public final B setModal(boolean modal)
	{
		this.modal = modal;
		return self();
	}
	
	/**
	 * @param parent This needs set otherwise the builder wont know where to put it
	 * @return
	 */
	public final B setParent(ContainerScreen parent)
	{
		this.parent = parent;
		return self();
	}
	
	/**
	 * @param ninPatchTexture Set the texture used by this control
	 * @return
	 */
	public final B setNinPatchTexture(NinePatchControl.Textures ninPatchTexture)
	{
		this.ninPatchTexture = ninPatchTexture;
		return self();
	}
	
	/**
	 * @param width A number between 0->1 which represents the width of this dialog with 1 being max width
	 * @return
	 */
	public final B setWidth(float width)
	{
		this.width = width;
		return self();
	}
	
	/**
	 * @param height A number between 0->1 which represents the height of this dialog with 1 being max height
	 * @return
	 */
	public final B setHeight(float height)
	{
		this.height = height;
		return self();
	}
	
	/**
	 * @param backgroundTexture The texture which should be used for this dialog's background
	 * @return
	 */
	public final B setBackgroundTexture(TextureRegion backgroundTexture)
	{
		this.backgroundTexture = backgroundTexture;
		return self();
	}
	
	/**
	 * Get a reference itself to allow for method chaining
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private B self()
	{
		// The cast holds only when a subclass passes itself as B, as DialogBuilder does.
		return (B) this;
	}
	
	/**
	 * This is to be used by a child class and will return the built object
	 * @return
	 */
	abstract Dialog build();
}
