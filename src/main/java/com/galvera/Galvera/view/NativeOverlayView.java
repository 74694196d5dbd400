/*
 * Hosts the social web panel as a full-size child and drives the slide-out side menu, the top bar
 * and page loading around it. The constructor builds a SocialPanel and wires its web view, cover,
 * side menu, top bar and splash screen back to this view. This view then receives page events as a
 * WebAppEventListener and retry taps as a RetryListener. A slide moves the top bar, web view and
 * cover together between zero and the side menu's width, either directly through
 * setSlideTranslation or through matching animations. Many methods check overlayController first
 * and skip their work once destroyWebView has cleared it, and several UI changes are posted to the
 * main thread instead of run inline.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.UploadSessions;
import com.galvera.Galvera.communication.WebAppEventListener;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.model.ActionListData;
import com.galvera.Galvera.data.SidemenuItem;
import com.galvera.Galvera.model.TopBarData;
import com.galvera.Galvera.config.Config;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NativeOverlayView extends RelativeLayout implements WebAppEventListener, RetryListener {
   /**
    * The panel whose views this class lays out and animates. setupViews creates it and only
    * destroyWebView sets it to null, after which setUrl builds a new one.
    */
   protected SocialPanel overlayController = null;
   /**
    * Changed only through setDisableMenuSwipe: true in fullscreen, inside ModalActivity and in
    * tablet landscape.
    */
   boolean menuSwipeDisabled = false;
   /**
    * The URL as actually loaded, including any epkey parameter that setUrl appended; page events
    * are matched against this exact string.
    */
   protected String currentUrl = null;
   /**
    * Milliseconds of animation per pixel of slide, recomputed from the side menu width for every
    * new animation.
    */
   protected float slideScale = 0.0F;
   /**
    * Looked up once in setupViews; clicks on it go to a ControllerClickListener.
    */
   View sideMenuView = null;

   /**
    * The panel exists once construction ends, but setUrl is what adds it as a child and loads a
    * page.
    */
   public NativeOverlayView(Context context) {
      super(context);
      this.setupViews();
   }

   private OnTouchListener createTouchListener(View view) {
      return new DragTouchListener(this, view);
   }

   private Animation createSlideAnimation(float fromX, float toX) {
      return this.createSlideAnimationWithOffset(fromX, toX, 0.0F, 0.0F);
   }

   private Animation createSlideAnimationWithOffset(float fromX, float toX, float fromY, float toY) {
      // Type 0 is Animation.ABSOLUTE, so all four values are pixel offsets from the view's
      // laid-out position.
      TranslateAnimation animation = new TranslateAnimation(0, fromX, 0, toX, 0, fromY, 0, toY);
      // Initialized here with the web view's size and a parent size equal to this view's size plus
      // 1000 in each dimension.
      animation.initialize(this.overlayController.webView.getWidth(), this.overlayController.webView.getHeight(), this.getWidth() + 1000, this.getHeight() + 1000);
      this.slideScale = 300.0F / (float)this.overlayController.sideMenu.contentView.getWidth();
      // Duration grows with distance, so every slide moves at the same speed: with a 600-pixel
      // menu slideScale is 0.5, a full 600-pixel slide lasts 300 ms and a 200-pixel one lasts 100
      // ms.
      animation.setDuration((long)Math.round(this.slideScale * Math.abs(fromX - toX)));
      // Fill-before keeps the start offset applied until the animation begins.
      animation.setFillEnabled(true);
      animation.setFillBefore(true);
      return animation;
   }

   private void setupViews() {
      // The guard stops listeners being wired twice onto the same panel.
      if(this.overlayController == null) {
         this.overlayController = new SocialPanel(this.getContext());
         this.overlayController.webView.setMode(GalveraWebView.ViewMode.SOCIAL);
         // Page events come back to onUrlChanged, onStatusChanged and onTitleChanged on this view.
         this.overlayController.webView.setListener(this);
         GalveraWebView webView = this.overlayController.webView;
         webView.setOnTouchListener(this.createTouchListener(webView));
         this.overlayController.sideMenu.callback = new SideMenuCallback(this);
         this.overlayController.splashScreen.retryListener = this;
         OnTouchListener coverTouchListener = this.createTouchListener(this.overlayController.webViewCover);
         // The cover's drag listener is wrapped in a ForwardingTouchListener, unlike the web
         // view's, which is set directly.
         this.overlayController.webViewCover.setOnTouchListener(new ForwardingTouchListener(this, coverTouchListener));
         this.overlayController.topBar.listener = new TopBarEventHandler(this);
         this.sideMenuView = this.overlayController.contentView.findViewById(R.id.galveraNativeOverlaySideMenu);
         this.sideMenuView.setOnClickListener(new ControllerClickListener(this));
      }
   }

   /**
    * Reloads the page through restartPage, first revealing content that is still held back.
    */
   public final void reset() {
      if(this.overlayController != null) {
         // The page answered a ping: content held back for it is revealed.
         if(this.overlayController.pendingReveal) {
            SocialPanel.revealContent(this.overlayController);
         }
         this.overlayController.restartPage();
      }

   }

   /**
    * Acts only when the top bar has closeConfirmEnabled; the hide then runs later on the main
    * handler with the given duration.
    */
   public final void hideTopbarAnimated(double duration) {
      if(this.overlayController != null && this.overlayController.topBar != null) {
         TopBarView topBar = this.overlayController.topBar;
         if(topBar.closeConfirmEnabled) {
            Config.getMainHandler().post(new HideTopBarRunnable(topBar, duration));
         }

      }
   }

   protected final void setSlideTranslation(float translation) {
      // Translations outside the range from 0 to the menu width are ignored, not clamped: with a
      // 600-pixel menu, 650 and -10 both leave every view where it is.
      if(translation <= (float)this.overlayController.sideMenu.contentView.getWidth() && translation >= 0.0F) {
         // The top bar, web view and cover are each moved to the same value, so the three stay
         // aligned.
         if(this.overlayController.topBar.contentView.getTranslationX() != translation) {
            this.overlayController.topBar.contentView.setTranslationX(translation);
         }

         if(this.overlayController.webView.getTranslationX() != translation) {
            this.overlayController.webView.setTranslationX(translation);
         }

         if(this.overlayController.webViewCover.getTranslationX() != translation) {
            this.overlayController.webViewCover.setTranslationX(translation);
         }
      }

   }

   /**
    * Slides the three views back from offset to zero; for state 0 the web view instead slides out
    * to the menu width. WebViewSlideListener gets the state when the web view's animation ends.
    */
   protected final void animateSlide(int state, float offset) {
      // Offsets under one pixel skip the animation entirely.
      if(Math.abs(offset - 0.0F) >= 1.0F) {
         Animation webViewAnimation = this.createSlideAnimation(offset, 0.0F);
         if(state == 0) {
            // For state 0 the web view animates from its current translation to the menu width,
            // for example 0 to 600. Its translation is zeroed so the animation's absolute offsets
            // are not added on top of it.
            webViewAnimation = this.createSlideAnimation(this.overlayController.webView.getTranslationX(), (float)this.overlayController.sideMenu.contentView.getWidth());
            this.overlayController.webView.setTranslationX(0.0F);
         }

         webViewAnimation.setAnimationListener(new WebViewSlideListener(this, state));
         Animation coverAnimation = this.createSlideAnimation(offset, 0.0F);
         coverAnimation.setAnimationListener(new EmptyAnimationListener(this));
         // The top bar keeps its current vertical offset for the whole slide, so a partly hidden
         // bar does not move vertically.
         Animation topBarAnimation = this.createSlideAnimationWithOffset(offset, 0.0F, this.overlayController.topBar.contentView.getTranslationY(), this.overlayController.topBar.contentView.getTranslationY());
         topBarAnimation.setAnimationListener(new IdleAnimationListener(this));
         // The three animations are started back to back so they run together.
         this.overlayController.webView.startAnimation(webViewAnimation);
         this.overlayController.webViewCover.startAnimation(coverAnimation);
         this.overlayController.topBar.contentView.startAnimation(topBarAnimation);
      }

   }

   /**
    * When the panel is detached or not visible, the popup data and callback are simply dropped.
    */
   public final void updateOverlay(ActionListData data, ActionListDialog.PopupCallback callback) {
      // A popup is shown only while the panel is attached and VISIBLE.
      if(this.overlayController != null && this.overlayController.contentView.getParent() != null && this.overlayController.contentView.getVisibility() == View.VISIBLE) {
         this.overlayController.showPopup(data, callback);
      }

   }

   /**
    * A null model or a missing panel or top bar is logged with both values rather than thrown.
    */
   public final void updateTopbar(TopBarData model) {
      if(model != null && this.overlayController != null && this.overlayController.topBar != null) {
         this.overlayController.topBar.setModel(model);
         return;
      }

      GalveraLog.info("Could not update topbar: " + model + ", " + this.overlayController);
   }

   @Override
   public final void onTitleChanged(String title) {
   }

   /**
    * Dropped silently once the panel or its web view is gone.
    */
   public final void sendEvent(String event, Object data) {
      if(this.overlayController != null && this.overlayController.webView != null) {
         this.overlayController.webView.sendEvent(event, data);
      }

   }

   /**
    * Rebuilds the side menu buttons in the order of items, reusing any button already stored under
    * an item's id.
    */
   public final void updateMenuItems(ArrayList<SidemenuItem> items) {
      if(this.overlayController != null && this.overlayController.sideMenu != null) {
         SideMenu sideMenu = this.overlayController.sideMenu;
         // The selection is cleared because the selected button may be replaced below.
         sideMenu.selectedButton = null;
         ArrayList<SideMenuButton> buttons = new ArrayList<SideMenuButton>(items.size());

         for(int index = 0; index < items.size(); ++index) {
            SideMenuButton button = null;
            SidemenuItem item = items.get(index);
            // A button is reused only for a non-null item whose id is a key in the existing button
            // map.
            if(sideMenu.buttons != null && item != null && sideMenu.buttons.containsKey(item.id)) {
               button = sideMenu.buttons.get(item.id);
            }

            if(button != null) {
               // On this path item is always non-null, so the existing button is simply rebound to
               // the new data.
               if(item != null && button != null) {
                  button.bindItem(item);
               } else if(button != null) {
                  GalveraLog.info("Item was NULL while updating existing button with id: " + button.actionUrl);
               } else {
                  button = null;
               }

               // The reused button is taken out of the map under its actionUrl.
               if(sideMenu.buttons != null && button != null) {
                  sideMenu.buttons.remove(button.actionUrl);
               }
            } else if(item != null) {
               button = new SideMenuButton(sideMenu.context);
               button.bindItem(item);
               button.actionListener = sideMenu;
            } else {
               GalveraLog.warning("Current item is NULL");
            }

            // A null item adds a null entry at its index, so later buttons keep their positions.
            buttons.add(index, button);
         }

         if(sideMenu.buttons != null) {
            // Old map entries are cleared in every case, so buttons that were not reused are
            // dropped.
            sideMenu.buttons.clear();
         }

         // An empty items list leaves setButtons uncalled.
         if(buttons.size() > 0) {
            sideMenu.setButtons(buttons);
         }

      }
   }

   /**
    * Ignored while the panel is detached or not VISIBLE, the same rule as updateOverlay.
    */
   public final void toggleMenu() {
      if(this.overlayController != null && this.overlayController.contentView.getParent() != null && this.overlayController.contentView.getVisibility() == View.VISIBLE) {
         // With the menu open this calls closeMenu, otherwise openMenu.
         if(this.overlayController.isMenuOpen()) {
            this.closeMenu();
         } else {
            this.openMenu();
         }
      }

   }

   public final void showTopbarAnimated(double duration) {
      if(this.overlayController != null && this.overlayController.topBar != null) {
         TopBarView topBar = this.overlayController.topBar;
         if(topBar.closeConfirmEnabled) {
            if(topBar.contentView != null) {
               // Made VISIBLE now, before the posted animation runs.
               topBar.contentView.setVisibility(View.VISIBLE);
            }

            Config.getMainHandler().post(new ShowTopBarRunnable(topBar, duration));
         }

      }
   }

   @Override
   public final void onUrlChanged(String url) {
      // Only the current page counts; a URL that differs in any character, such as one without the
      // appended epkey, is ignored.
      if(this.overlayController != null && url != null && url.equals(this.currentUrl)) {
         this.overlayController.onPageLoaded(url);
      }

   }

   @Override
   public final void onRetry() {
      if(this.overlayController != null) {
         this.overlayController.cancelTimeout();
      }

      // The splash state is set after cancelling the timeout and before the reload of currentUrl
      // starts.
      this.overlayController.setPageState(SocialPanel.PageState.SPLASH);
      this.overlayController.webView.loadUrl(this.currentUrl);
   }

   @Override
   public final void onStatusChanged(String url) {
      // Logged on every call, even when the URL is not the current page.
      GalveraLog.info("Page load failed: " + url);
      if(this.overlayController != null && url != null && url.equals(this.currentUrl)) {
         this.overlayController.onPageLoadFailed(url);
      }

   }

   public final void hideControls() {
      // Posted to the main handler, so the controls are hidden on the main thread after this call
      // returns.
      Config.getMainHandler().post(new ControlsHideRunnable(this));
   }

   /**
    * Stores url with an epkey parameter, then loads it and shows the panel. If the panel had been
    * destroyed, only a new panel is built and nothing loads until the next call.
    */
   public final void setUrl(String url) {
      this.currentUrl = url;
      // Append the epkey parameter unless the URL already carries one
      if(!this.currentUrl.contains("epkey") && !this.currentUrl.contains("ep_key")) {
         String separator;
         StringBuilder builder;
         // Example: page becomes page?epkey=html, while page?a=1 becomes page?a=1&epkey=html.
         if(!this.currentUrl.contains("?")) {
            builder = new StringBuilder();
            builder.append(this.currentUrl);
            separator = "?";
         } else {
            builder = new StringBuilder();
            builder.append(this.currentUrl);
            separator = "&";
         }

         this.currentUrl = builder.append(separator).toString();
         this.currentUrl += "epkey=html";
      }

      if(this.overlayController == null) {
         this.setupViews();
      } else {
         if(this.overlayController.webView != null) {
            this.overlayController.webView.loadUrl(this.currentUrl);
         }

         // Attached only once; later calls reuse the same child.
         if(this.overlayController.contentView.getParent() == null) {
            // The panel fills this view in both directions.
            this.addView(this.overlayController.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         }

         this.overlayController.contentView.setVisibility(View.VISIBLE);
      }
   }

   public final void hideOverlay() {
      this.hideControls();
      // The hide is posted but the event is sent at once, so when called on the main thread the
      // page receives native_overlay_hide before the controls are hidden.
      this.overlayController.webView.sendEvent("native_overlay_hide", new JSONObject());
   }

   public final void hideContent() {
      if(this.overlayController != null) {
         // Only the top bar is hidden; the web view is left as it is.
         OverlayPanel topBar = this.overlayController.topBar;
         if(topBar != null) {
            topBar.hide();
         }
      }

   }

   public final void showContent() {
      if(this.overlayController != null) {
         OverlayPanel topBar = this.overlayController.topBar;
         if(topBar != null) {
            topBar.show();
         }
      }

   }

   /**
    * Detaches and releases the panel. The view removals and the web view's destroy are all posted
    * to the main looper.
    */
   protected final void destroyWebView() {
      if(this.overlayController != null) {
         ViewUtils.removeFromParentLater(this.overlayController.contentView);
         this.overlayController.cancelTimeout();
         if(this.overlayController.webView != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            ViewUtils.removeFromParentLater(this.overlayController.webView);
            // Delayed by 1 ms so it runs after the removal posted just before it, which means the
            // web view is destroyed only after it has been detached.
            handler.postDelayed(new WebViewReleaseTask(this.overlayController.webView), 1L);
         }

         if(this.overlayController.topBar != null) {
            try {
               // Any exception from unregistering is ignored so teardown carries on.
               UploadSessions.unregisterListener(this.overlayController.topBar);
            } catch (Exception ignored) {
               ;
            }
         }

         if(this.overlayController.splashScreen != null) {
            // Cleared so a retry tap no longer reaches this view.
            this.overlayController.splashScreen.retryListener = null;
         }

         // From here the guarded methods do nothing, and setUrl builds a fresh panel.
         this.overlayController = null;
      }

   }

   public final void openMenu() {
      Configuration configuration = this.getResources().getConfiguration();
      // Tablets in landscape never slide the menu.
      if(!DeviceInfo.isTablet() || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
         // The slide runs later from this view's message queue, not inline.
         this.post(new OpenMenuRunnable(this));
      }

   }

   public final void closeMenu() {
      Configuration configuration = this.getResources().getConfiguration();
      // Same tablet-landscape rule as openMenu.
      if(!DeviceInfo.isTablet() || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
         this.post(new CloseMenuRunnable(this));
      }

   }

   @Override
   protected final void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // After destroyWebView there is no panel to lay out.
      if(this.overlayController == null) {
         return;
      }
      // On tablets, landscape disables menu swipe and portrait enables it again, unless the
      // sharing modal is showing. In that case the panel is only set to FILL.
      if(DeviceInfo.isTablet()) {
         // Rotating a tablet to landscape with the menu open snaps the slide back to zero without
         // animation.
         if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && this.overlayController.isMenuOpen()) {
            this.setSlideTranslation(0.0F);
         }

         if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !IntentLauncher.isSharingModalShowing()) {
            Config.getMainHandler().post(new PlaceBesideMenuRunnable(this));
            this.setDisableMenuSwipe(true);
         } else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !IntentLauncher.isSharingModalShowing()) {
            Config.getMainHandler().post(new ResetLayoutRunnable(this));
            this.setDisableMenuSwipe(false);
         } else if(IntentLauncher.isSharingModalShowing()) {
            this.overlayController.setLayoutMode(SocialPanel.LayoutMode.FILL);
         }
      }

      // Inside ModalActivity, swiping is turned off and the menu button hidden, after any tablet
      // handling above.
      if(this.getContext() instanceof ModalActivity) {
         this.setDisableMenuSwipe(true);
         this.overlayController.topBar.hideMenuButton();
      }

      // In portrait outside ModalActivity the menu is marked visible at once, and its button is
      // shown on a later turn of the main loop.
      if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !(this.getContext() instanceof ModalActivity)) {
         TopBarView topBar = this.overlayController.topBar;
         topBar.menuVisible = true;
         (new Handler(Looper.getMainLooper())).post(new ShowMenuButtonRunnable(topBar));
      }

   }

   public final void setDisableMenuSwipe(boolean disabled) {
      this.menuSwipeDisabled = disabled;
   }

   /**
    * Fullscreen closes the menu and hides the top bar, while leaving fullscreen shows the top bar
    * again; swipe stays disabled for as long as fullscreen is on.
    */
   public final void setFullscreen(boolean fullscreen) {
      boolean disableSwipe;
      if(fullscreen) {
         this.closeMenu();
         // Posted after the slide, whose end shows the top bar again.
         this.post(new Runnable() {
            @Override
            public void run() {
               NativeOverlayView.this.hideContent();
            }
         });
         disableSwipe = true;
      } else {
         this.showContent();
         disableSwipe = false;
      }

      this.setDisableMenuSwipe(disableSwipe);
   }

   /**
    * Holds the web view only until run, then drops the reference after destroying it.
    */
   private final class WebViewReleaseTask implements Runnable {
      private GalveraWebView webView = null;

      public WebViewReleaseTask(GalveraWebView webView) {
         this.webView = webView;
      }

      @Override
      public final void run() {
         // Child views are removed before the web view is destroyed.
         this.webView.removeAllViews();
         this.webView.destroy();
         this.webView = null;
      }
   }
}
