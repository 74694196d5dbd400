/*
 * An overlay panel that combines the top bar, side menu, splash screen, web view and a cover view
 * from one inflated layout. The page state decides which of these are visible, and the layout mode
 * decides whether the web view sits below the top bar. Page load success or failure posts
 * ReadyRunnable or RetryRunnable after 100 ms and starts a repeating PingTask timer. cancelTimeout
 * stops that timer and clears the pending flags, and startTimeout always calls it first, so at
 * most one timer runs at a time.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.model.ActionListData;
import com.galvera.Galvera.util.ColorTheme;
import com.galvera.Galvera.device.DeviceInfo;

import java.util.Timer;

public final class SocialPanel extends OverlayPanel
{
    /**
     * Integer constants 1 to 3. values returns a copy, so callers cannot change ALL.
     */
    public final static class PageState
    {
        public final static int WEB = 1;
        public final static int COVERED = WEB + 1;
        public final static int SPLASH = COVERED + 1;
        private final static int[] ALL = { WEB, COVERED, SPLASH };

        public static int[] values()
        {
            return ALL.clone();
        }
    }

    /**
     * Integer constants 1 and 2, with values returning a copy.
     */
    public final static class LayoutMode
    {
        public final static int FILL = 1;
        public final static int INSET = FILL + 1;
        private final static int[] ALL = { FILL, INSET };

        public static int[] values()
        {
            return ALL.clone();
        }
    }

    protected GalveraWebView webView = null;
    protected View webViewCover = null;
    protected SideMenu sideMenu = null;
    protected ActionListDialog popup = null;
    protected SplashScreenView splashScreen = null;
    protected TopBarView topBar = null;
    /**
     * Non-null only between startTimeout and cancelTimeout.
     */
    protected Timer timeoutTimer;
    /**
     * 0 matches no state until the constructor sets SPLASH.
     */
    private int pageState = 0;
    private int layoutMode = LayoutMode.FILL;
    protected boolean pendingReveal = false;
    protected boolean pendingLoad = false;
    /**
     * While true on a tablet, the ping interval is 15 s. It is cleared by restartPage and
     * clearFirstLoad.
     */
    boolean firstLoad = true;

    public SocialPanel(Context context)
    {
        super(context);

        // The layout must be set before the child views are looked up in contentView.
        this.setContentView(this.inflateLayout(R.layout.galvera_social_layout));

        topBar = new TopBarView(context);
        topBar.setContentView(contentView.findViewById(R.id.galveraSocialLayoutTopBar));
        sideMenu = new SideMenu(context);
        sideMenu.setContentView(contentView.findViewById(R.id.galveraSocialLayoutSideMenu));
        splashScreen = new SplashScreenView(context);
        splashScreen.setContentView(contentView.findViewById(R.id.galveraSocialLayoutSplashScreen));
        webView = ((GalveraWebView)contentView.findViewById(R.id.galveraSocialLayoutWebView));
        webViewCover = contentView.findViewById(R.id.galveraSocialLayoutWebViewCover);

        ViewUtils.setBackgroundCompat(splashScreen.contentView, new ColorDrawable(Color.parseColor(ColorTheme.getColor("splashscreen-bgcolor"))));
        // Both calls use the child views assigned above, so they have to come last.
        setLayoutMode(layoutMode);
        setPageState(PageState.SPLASH);
    }

    /**
     * Clears firstLoad and returns false in every case.
     */
    static boolean clearFirstLoad(SocialPanel panel)
    {
        panel.firstLoad = false;
        return false;
    }

    /**
     * pendingReveal is cleared at once, before the posted reveal runs.
     */
    static void revealContent(SocialPanel panel)
    {
        panel.contentView.post(new RevealContentRunnable(panel));
        panel.pendingReveal = false;
    }

    public final boolean isMenuOpen()
    {
        return pageState == PageState.COVERED;
    }

    public final void cancelTimeout()
    {
        pendingReveal = false;
        pendingLoad = false;
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Nothing happens for a null URL or when there is no splash screen. Otherwise ReadyRunnable
     * runs on the main looper after 100 ms and the ping timer restarts.
     */
    public final void onPageLoaded(String url)
    {
        if (splashScreen == null || url == null)
        {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new ReadyRunnable(this), 100);
        startTimeout();
    }

    /**
     * The message is logged before the null checks, so even ignored failures are logged.
     */
    public final void onPageLoadFailed(String message)
    {
        GalveraLog.info("Page load failed: " + message);

        if (splashScreen == null || message == null)
        {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this), 100);
        startTimeout();
    }

    /**
     * PingTask first runs after one interval and then every interval. That is 5 s normally, and on
     * a tablet during the first load it is 15, 30, 45 s and so on.
     */
    public final void startTimeout()
    {
        cancelTimeout();
        int interval = 5000;

        if (DeviceInfo.isTablet() && firstLoad)
        {
            interval = 15000;
        }

        timeoutTimer = new Timer();
        timeoutTimer.schedule(new PingTask(this), interval, interval);
    }

    /**
     * FILL places the web view and its cover below the top bar and turns off close confirmation.
     * INSET gives them parent-filling params with no rule, so they start at the top, and turns
     * close confirmation on. Any other value is only stored.
     */
    public final void setLayoutMode(int mode)
    {
        layoutMode = mode;
        if (contentView != null)
        {
            switch (layoutMode)
            {
                case LayoutMode.FILL:
                    topBar.closeConfirmEnabled = false;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, topBar.contentView.getId());
                    webView.setLayoutParams(params);
                    webViewCover.setLayoutParams(params);
                    break;
                case LayoutMode.INSET:
                    topBar.closeConfirmEnabled = true;
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(params2);
                    webViewCover.setLayoutParams(params2);
                    break;
            }
        }
    }

    /**
     * Every state keeps the top bar, side menu and web view visible. They differ only in the cover
     * and the splash screen, and an unknown value only stores pageState.
     */
    public final void setPageState(int state)
    {
        pageState = state;
        switch (pageState)
        {
            case PageState.WEB:
                topBar.contentView.setVisibility(View.VISIBLE);
                sideMenu.contentView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webViewCover.setVisibility(View.GONE);
                splashScreen.contentView.setVisibility(View.GONE);
                break;
            case PageState.COVERED:
                topBar.contentView.setVisibility(View.VISIBLE);
                sideMenu.contentView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webViewCover.setVisibility(View.VISIBLE);
                splashScreen.contentView.setVisibility(View.GONE);
                break;
            case PageState.SPLASH:
                topBar.contentView.setVisibility(View.VISIBLE);
                sideMenu.contentView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webViewCover.setVisibility(View.GONE);
                // The splash is reset to LOADING before it is shown.
                splashScreen.setState(SplashScreenView.SplashState.LOADING);
                splashScreen.contentView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A null list does nothing. Any popup still showing is cancelled, and the callback is attached
     * before the new dialog is shown.
     */
    protected final void showPopup(ActionListData list, ActionListDialog.PopupCallback callback)
    {
        if (list != null)
        {
            if (popup != null && popup.isShowing())
            {
                popup.cancel();
            }

            if (list != null)
            {
                popup = new ActionListDialog(context, list);
                popup.listener = callback;
                popup.show();
            }
        }
    }

    /**
     * The dialog is cancelled but the reference is kept. isPopupShowing then reports false through
     * isShowing.
     */
    protected final void dismissPopup()
    {
        if (popup != null)
        {
            popup.cancel();
        }
    }

    public final boolean isPopupShowing()
    {
        return popup != null && popup.isShowing();
    }

    /**
     * Only the first call restarts the timer. Because firstLoad is cleared before startTimeout, a
     * tablet's first restart already uses the 5 s interval. RefreshUrlRunnable is posted on every
     * call.
     */
    public final void restartPage()
    {
        pendingReveal = false;
        pendingLoad = false;
        if (firstLoad)
        {
            firstLoad = false;
            cancelTimeout();
            startTimeout();
        }

        new Handler(Looper.getMainLooper()).post(new RefreshUrlRunnable(this));
    }
}
