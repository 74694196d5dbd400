/*
 * Applies a stored alpha to the toolbar's forward button; posted by
 * BrowserToolbar.setForwardButtonAlpha to run on the UI thread.
 */
package com.galvera.Galvera.view.browser;

final class SetForwardButtonAlphaRunnable implements Runnable {
  final BrowserToolbar toolbar;
  final float alpha;
  SetForwardButtonAlphaRunnable(BrowserToolbar browserToolbar, float buttonAlpha) { toolbar = browserToolbar; alpha = buttonAlpha; }
  
  @Override
  public final void run() {
    toolbar.forwardButton.setAlpha(alpha);
  }}
