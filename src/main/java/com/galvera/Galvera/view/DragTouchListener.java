/*
 * Classifies each touch sequence once, as a vertical press or a horizontal drag. During a drag it
 * moves the side menu with the finger and sets window.preventTap in the page's JavaScript,
 * clearing it on release or cancel.
 */
package com.galvera.Galvera.view;

import android.view.MotionEvent;
import android.view.View;

import com.galvera.Galvera.config.Config;

/**
 * Lets a horizontal swipe drag the view to open or close the side menu;
 * a mostly vertical movement is left to the view itself.
 */
final class DragTouchListener implements View.OnTouchListener
{
	private float startTranslation;
	private float downX;
	private float downY;
	private float startX;
	private boolean dragging;
	private boolean pressed;
	private final double touchSlop;
	final View view;
	final NativeOverlayView controller;

	DragTouchListener(NativeOverlayView c, View v)
	{
		controller = c;
		view = v;
		startX = -1;
		startTranslation = 0;
		touchSlop = Config.dpToPx(1);
		this.downY = -1;
		this.downX = -1;
		this.pressed = false;
		this.dragging = false;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		boolean isDrag = false;
		// ACTION_DOWN only resets state; the start point is taken from the first later event, so
		// classification measures from there rather than from the down position.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = -1;
			downX = -1;
			pressed = false;
			dragging = false;
			isDrag = false;
		} else {
			if (controller.menuSwipeDisabled || pressed) {
				isDrag = false;
			} else if (dragging) {
				isDrag = true;
			} else if (downY != -1) {
				double xDiff = Math.abs(this.downX - ev.getRawX());
				double yDiff = Math.abs(this.downY - ev.getRawY());
				// Vertical movement is tested first, so a move past the slop on both axes counts
				// as a press; pressed or dragging then holds until the next ACTION_DOWN.
				if (yDiff > touchSlop) {
					pressed = true;
				} else if (xDiff > touchSlop) {
					dragging = true;
				}
				isDrag = dragging;
			} else {
				downX = ev.getRawX();
				downY = ev.getRawY();
				dragging = false;
				isDrag = false;
			}
		}

		// Outside a drag, a release while the menu is open closes the menu and consumes the
		// event.
		if (!isDrag) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (controller.overlayController.isMenuOpen()) {
					controller.closeMenu();
					return true;
				}
			}
			return false;
		}

		// The first dragging move anchors the drag at this raw x and at the view's translation at
		// that moment.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && this.startX == -1) {
			this.startX = ev.getRawX();
			this.startTranslation = view.getTranslationX();
			controller.overlayController.webView.runJavascript("window.preventTap = true;");
		}

		float diff = ev.getRawX() - this.startX;
		float newX = diff + this.startTranslation;

		// Clamp to 0 through the side-menu width: with width 300 and start translation 0, a +350
		// move gives 300 and a -40 move gives 0.
		if (newX < 0) {
			newX = 0;
		}

		if (newX > controller.overlayController.sideMenu.contentView
				.getWidth()) {
			newX = controller.overlayController.sideMenu.contentView
					.getWidth();
		}

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			controller.setSlideTranslation(newX);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			controller.overlayController.webView
					.runJavascript("window.preventTap = false;");
			// Release settles at the halfway mark: with width 300, newX 150 or more opens the menu
			// and 149 or less closes it.
			if (newX >= controller.overlayController.sideMenu.contentView
					.getWidth() / 2) {
				controller.openMenu();
			} else {
				controller.closeMenu();
			}
			this.startX = -1;
			this.startTranslation = 0;
		}

		// Returns false even mid-drag, so the view's own touch handling still receives every
		// event.
		return false;
	}
}
