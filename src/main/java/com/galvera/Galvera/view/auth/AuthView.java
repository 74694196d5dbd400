/*
 * Builds the sign-in panel from the inflated layout, keeping handles to its top bar, web view and
 * progress bar for AuthActivity to configure. The top bar is a TopBarView bound to the layout's
 * top bar view. The progress bar is never changed directly here: both progress methods post a
 * runnable instead.
 */
package com.galvera.Galvera.view.auth;

import android.content.Context;
import android.widget.ProgressBar;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.OverlayPanel;
import com.galvera.Galvera.view.TopBarView;

/**
 * An overlay panel built from galvera_auth_layout. The top bar, web view and progress bar are
 * assigned once, in the constructor.
 */
public final class AuthView extends OverlayPanel {
  
  protected TopBarView          topBar      = null;
  protected GalveraWebView    webView     = null;
  protected ProgressBar         progressBar = null;
  
  public AuthView(Context context) {
    
    super(context);
    
    this.setContentView(this.inflateLayout(R.layout.galvera_auth_layout));
    this.topBar = new TopBarView(context);
    this.topBar.setContentView(this.contentView.findViewById(R.id.galveraAuthTopBar));
    this.webView = (GalveraWebView) this.contentView.findViewById(R.id.galveraAuthWebView);
    this.progressBar = (ProgressBar) this.contentView.findViewById(R.id.galveraAuthProgressBar);
  }
  
  
  /**
   * Posting to the content view runs the change on the UI thread, so any thread may call this and
   * showProgress.
   */
  public final void hideProgress() {
    this.contentView.post(new HideProgressRunnable(this));
  }

  
  public final void showProgress() {
    this.contentView.post(new ShowProgressRunnable(this));
  }
  
}
