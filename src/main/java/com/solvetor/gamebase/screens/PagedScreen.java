/*
 * Adds page snapping to the scrolling screen, so horizontal content rests on whole pages.
 * checkBounds() pins both horizontal limits to the start of the current page, and the inherited
 * easing then slides the offset there. Page turns come from touchUp(): first a fast or long drag
 * through handlePageChanges(), otherwise a tap near either side edge. Each turn is clamped to the
 * page count and ends with the pageChanged() hook.
 */
package com.solvetor.gamebase.screens;

import com.solvetor.gamebase.game.ScribbleGame;

public class PagedScreen extends ScrollingScreen {

	private boolean pageX = false, pageY = false;

	private int currentPageIndex = 0, numberOfPages=1;

	public PagedScreen(ScribbleGame game) {
		super(game);
	}

	public int getCurrentPageIndex() {
		// numberOfPages must be at least 1, since it is used here as a modulus.
		return currentPageIndex % numberOfPages;
	}

	/**
	 * Unlike the move methods, this stores the index without clamping it to the page count.
	 */
	public void setCurrentPageIndex(int index) {
		if(this.currentPageIndex == index) return;

		this.currentPageIndex = index;

		pageChanged();
	}

	public boolean isPageX() {
		return pageX;
	}

	public void setPageX(boolean pageX) {
		this.pageX = pageX;
		if(pageX)
			scrollX = true;
	}

	public float getPageWidth() {
		return getWidth();
	}

	@Override
	protected boolean checkBounds(float delta) {
		float pageSize = getPageWidth();

		if(pageSize == 0) return false;

		boolean hasChanged = false;

		if(pageX) {
			// Page 2 with a page width of 480 gives min and max of 960, so checkScrollXBounds
			// eases the offset to 960.
			minXOffset = currentPageIndex * pageSize;
			maxXOffset = minXOffset;

			// Snap straight to the page when it is too far away to scroll to
			if(Math.abs(xOffset - minXOffset) > pageSize * 5) {
				xOffset = minXOffset;

				return true;
			}

			hasChanged |= checkScrollXBounds(delta);

		} else if(scrollX) {
			hasChanged |= checkScrollXBounds(delta);
		}

		// When pageY is set, no vertical bounds are applied at all.
		if(!pageY && scrollY)
			hasChanged |= checkScrollYBounds(delta);

		return hasChanged;
	}

	public boolean isPageY() {
		return pageY;
	}

	public void setPageY(boolean pageY) {
		this.pageY = pageY;

		if(pageY)
			scrollY = true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if(super.touchUp(x, y, pointer, button)) return true;

		if(handlePageChanges()) return true;

		if(hasModalDialog()) return true;

		// Tapping near the left or right edge changes page
		if(pageX && !isDraggingScreen()) {

			// With a width of 500, a tap right of x = 400 goes forward and a tap left of x = 100
			// goes back.
			if(x / getWidth() > 0.8f) {
				moveToNextPage();
			} else if(x / getWidth() < 0.2f) {
				moveToPreviousPage();
			}
		}

		return true;
	}

	private boolean handlePageChanges() {
		// Only a drag turns the page here: a tap while the screen eases to a page finds the offset
		// still short of it, which the distance test below would take as a drag back.
		if(ignoreTouchUp || !isDraggingScreen()) return false;

		// A finger moving left makes xVelocity positive, so a fling left turns forward; the
		// threshold is 1.5% of the width, for example 7.5 at a width of 500.
		if (xVelocity / getWidth() < -0.015f) {
			moveToPreviousPage();

			return true;
		}

		if (xVelocity / getWidth() > 0.015f) {
			moveToNextPage();

			return true;
		}

		// Without a fling, dragging more than half the short edge away from the page start turns
		// the page in that direction.
		if (maxXOffset - xOffset > getShortEdge() * 0.5f) {
			moveToPreviousPage();

			return true;
		}

		if (maxXOffset - xOffset < -getShortEdge() * 0.5f) {
			moveToNextPage();

			return true;
		}

		return false;
	}

	public void moveToNextPage() {

		currentPageIndex++;

		checkPageLimits();
	}

	private void checkPageLimits() {
		currentPageIndex = Math.max(0, currentPageIndex);
		currentPageIndex = Math.min(numberOfPages-1, currentPageIndex);

		// A small delta updates the page limits at once; pageChanged() fires even when clamping
		// left the index unchanged.
		checkBounds(0.01f);
		pageChanged();
	}

	public void moveToPreviousPage() {
		currentPageIndex--;

		checkPageLimits();
	}

	protected void pageChanged() {

	}

	public final int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	@Override
	protected void setInitialBounds() {

	}
}
