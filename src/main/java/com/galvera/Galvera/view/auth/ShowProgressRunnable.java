/*
 * Makes the panel's progress bar visible again; posted by AuthView.showProgress to run on the UI
 * thread.
 */
package com.galvera.Galvera.view.auth;

import android.view.View;

final class ShowProgressRunnable implements Runnable {
  final AuthView authView;
  ShowProgressRunnable(AuthView view) { authView = view; }

  @Override
  public final void run() {
    authView.progressBar.setVisibility(View.VISIBLE);
  }}
