/*
 * Takes the 'true' or 'false' answer of the back-key script and, on 'true' in any letter case,
 * schedules GoBackRunnable on the UI thread.
 */
package com.galvera.Galvera.view.browser;

import com.galvera.Galvera.communication.TitleChangeListener;

final class GoBackCallback implements TitleChangeListener {
  final BrowserActivity activity;
  GoBackCallback(BrowserActivity browserActivity) { activity = browserActivity; }
  
  @Override
  public final void onTitleChanged(String result) {
    if (result.equalsIgnoreCase("true")) {
      activity.runOnUiThread(new GoBackRunnable(this));
    }
  }
}
