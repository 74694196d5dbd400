/*
 * Hides the panel's progress bar with GONE, which also frees its layout space.
 */
package com.galvera.Galvera.view.auth;

import android.view.View;

final class HideProgressRunnable implements Runnable {
  final AuthView authView;
  HideProgressRunnable(AuthView view) { authView = view; }
  @Override
  public final void run() {
    authView.progressBar.setVisibility(View.GONE);
  }}
