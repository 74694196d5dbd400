/*
 * Builds a browser overlay panel from one inflated layout. It then binds the top bar, bottom
 * toolbar, web view and progress bar to child views found by id.
 */
package com.galvera.Galvera.view.browser;

import android.content.Context;
import android.widget.ProgressBar;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.OverlayPanel;
import com.galvera.Galvera.view.TopBarView;

public final class GalveraBrowserView extends OverlayPanel
{
    protected BrowserToolbar bottomBar;
    protected ProgressBar progressBar;
    protected TopBarView topBar;
    protected GalveraWebView webView;

    public GalveraBrowserView(Context context)
    {
        super(context);
        topBar = null;
        bottomBar = null;
        webView = null;
        progressBar = null;
        // The content view must be set first, because every findViewById below searches
        // contentView.
        setContentView(inflateLayout(R.layout.galvera_browser_layout));
        topBar = new TopBarView(context);
        // The top and bottom bars are wrapper objects that take an existing child view as their
        // content instead of inflating their own.
        topBar.setContentView(contentView.findViewById(R.id.galveraBrowserTopBar));
        bottomBar = new BrowserToolbar(context);
        bottomBar.setContentView(contentView.findViewById(R.id.galveraBrowserBottomBar));
        webView = (GalveraWebView)contentView.findViewById(R.id.galveraBrowserWebView);
        progressBar = (ProgressBar)contentView.findViewById(R.id.galveraBrowserProgressBar);
    }
}
