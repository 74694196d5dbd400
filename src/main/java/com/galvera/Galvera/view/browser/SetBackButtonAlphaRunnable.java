/*
 * Applies a stored alpha to the toolbar's back button; posted by BrowserToolbar.setBackButtonAlpha
 * to run on the UI thread.
 */
package com.galvera.Galvera.view.browser;

final class SetBackButtonAlphaRunnable implements Runnable {
  final BrowserToolbar toolbar;
  final float alpha;
  SetBackButtonAlphaRunnable(BrowserToolbar browserToolbar, float buttonAlpha) { toolbar = browserToolbar; alpha = buttonAlpha; }
  
  @Override
  public final void run() {
    toolbar.backButton.setAlpha(alpha);
  }}
