/*
 * Bottom navigation bar for the browser: clicks on its four image buttons become action codes that
 * are passed to a single ToolbarListener. setContentView must run before clicks or alpha changes
 * can work, because it finds the buttons and makes this object their click handler. The alpha
 * setters post runnables to the content view, so page callbacks can dim the back and forward
 * buttons on the UI thread.
 */
package com.galvera.Galvera.view.browser;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.OverlayPanel;

public final class BrowserToolbar extends OverlayPanel implements View.OnClickListener {
  protected ImageButton backButton = null;
  protected ImageButton forwardButton = null;
  protected ImageButton refreshButton = null;
  protected ImageButton shareButton   = null;

  /**
   * Set by BrowserActivity; while it is null, clicks are dropped.
   */
  ToolbarListener listener = null;
  
  /**
   * Action codes 1 to 4 as plain ints; MenuActionRunnable switches on these same values.
   */
  public static final class ToolbarAction {
    public static final int ACTION_BACK    = 1;
    public static final int ACTION_FORWARD = 2;
    public static final int ACTION_REFRESH = 3;
    public static final int ACTION_SHARE   = 4;

    private static final int[] VALUES = new int[] {ACTION_BACK, ACTION_FORWARD, ACTION_REFRESH, ACTION_SHARE};

    /**
     * Returns a copy, so callers cannot change the shared array.
     */
    public static int[] values() {
      return VALUES.clone();
    }

    /**
     * Protected constructor, so the holder cannot be created outside this package or its
     * subclasses.
     */
    protected ToolbarAction() {}
  }

  public final void setBackButtonAlpha(float alpha) {
    this.contentView.post(new SetBackButtonAlphaRunnable(this, alpha));
  }
  
  public BrowserToolbar(Context context) {
    super(context);
  }
  
  /**
   * Binds the navigation buttons of the given layout and listens for their clicks.
   * @param contentView The layout view containing the bottom bar.
   */
  @Override
  public final void setContentView(View contentView) {
    super.setContentView(contentView);

    // A null view leaves the button fields as they were.
    if (contentView != null) {
      this.backButton = (ImageButton)contentView.findViewById(R.id.galveraBrowserButtonBack);
      this.forwardButton = (ImageButton)contentView.findViewById(R.id.galveraBrowserButtonForward);
      this.refreshButton = (ImageButton)contentView.findViewById(R.id.galveraBrowserButtonRefresh);
      this.shareButton   = (ImageButton)contentView.findViewById(R.id.galveraBrowserButtonShare);

      this.backButton.setOnClickListener(this);
      this.forwardButton.setOnClickListener(this);
      this.refreshButton.setOnClickListener(this);
      this.shareButton.setOnClickListener(this);
    }
  }
  
  public final void setForwardButtonAlpha(float alpha) {
    this.contentView.post(new SetForwardButtonAlphaRunnable(this, alpha));
  }

  @Override
  public final void onClick(View v) {
    // Buttons are matched by identity, and a click on any other view does nothing.
    if (v == this.backButton) {
      if (this.listener != null) {
        this.listener.onToolbarAction(ToolbarAction.ACTION_BACK);
      }
    } else if (v == this.forwardButton) {
      if (this.listener != null) {
        this.listener.onToolbarAction(ToolbarAction.ACTION_FORWARD);
      }
    } else if (v == this.refreshButton) {
      if (this.listener != null) {
        this.listener.onToolbarAction(ToolbarAction.ACTION_REFRESH);
      }
    } else if (v == this.shareButton) {
      if (this.listener != null) {
        this.listener.onToolbarAction(ToolbarAction.ACTION_SHARE);
      }
    }
  }

  /**
   * Receives one ToolbarAction code per button click.
   */
  public static interface ToolbarListener {
    public void onToolbarAction(final int action);
  }
}
