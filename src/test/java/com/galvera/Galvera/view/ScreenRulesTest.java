/*
 * Tests the rules the SDK's screens share, without the host running. It covers the splash states
 * as a NativeOverlayView loads its page from the server, and the PingTask timeout and its
 * recovery. It also covers what a screen opened with no data loads, and how Galvera.setTheme
 * colours a newly built SocialPanel. The splash test steps through one panel in order, switching
 * server.pageStatus between loads to force first the error and then the retry.
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.config.Config;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the SDK's screens rest on: splash states, the ping timeout, and the host's theme. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
  @Test
  public void splashFollowsThePageLoadAndItsPings() throws Exception {
    StubServer server = ExampleHost.startServer();
    try {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      NativeOverlayView view = new NativeOverlayView(activity);
      activity.setContentView(view);
      // Setting the URL starts the load; the splash keeps its loading text until the page
      // finishes.
      view.setUrl(System.getProperty("kGalveraBaseWebUrlKey") + "/feed");
      SocialPanel panel = view.overlayController;
      View splash = panel.splashScreen.contentView;
      TextView status = (TextView) splash.findViewById(R.id.splashScreenStatusText);
      View retry = splash.findViewById(R.id.splashScreenRetryButton);
      assertEquals("Loading…", status.getText().toString());

      // With 503, load reports an error to the web view client, so the splash shows retry and the
      // connection-failed text.
      server.pageStatus = 503;
      WebPage page = WebPage.of(activity);
      page.load();
      assertEquals(View.VISIBLE, retry.getVisibility());
      assertEquals("Connection failed. Please try again.", status.getText().toString());

      server.pageStatus = 200;
      // Retry reloads the page; this time it answers 200 and the splash hides.
      retry.performClick();
      page.load();
      assertEquals(View.GONE, splash.getVisibility());

      // Once the first load is over, three pings without a pong time the page out
      panel.firstLoad = false;
      // Each run sends one ping. After the third unanswered run the splash shows the timeout text
      // and timeoutTimer is null.
      PingTask tick = new PingTask(panel);
      int from = WebPage.scripts.size();
      tick.run();
      // Only the first ping is awaited; the next two runs add to the unanswered count.
      WebPage.awaitEvent("ping", from, 2000);
      tick.run();
      tick.run();
      WebPage.idle(50);
      assertEquals(View.VISIBLE, splash.getVisibility());
      assertEquals("The connection timed out. Please try again.", status.getText().toString());
      assertEquals(null, panel.timeoutTimer);

      // The page's pong to an outstanding ping reveals the page
      tick.run();
      view.reset();
      WebPage.idle(200);
      assertEquals(View.GONE, splash.getVisibility());
      // With both flags false, no reveal or load is left waiting for a later tick.
      assertTrue(!panel.pendingReveal && !panel.pendingLoad);

      // The device turns to portrait while the view outlives its page
      view.destroyWebView();
      Configuration portrait = new Configuration(activity.getResources().getConfiguration());
      portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
      // The configuration change arrives after destroyWebView; the test passes as long as it does
      // not throw.
      view.onConfigurationChanged(portrait);
    } finally {
      server.stop();
    }
  }

  @Test
  public void withoutDataAScreenOpensItsDefaults() {
    FullscreenActivity social = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
    // With no intent data, the FullscreenActivity loads the root of the base web URL with
    // epkey=html.
    assertEquals(Config.getString("kGalveraBaseWebUrlKey") + "/?epkey=html", WebPage.of(social).getLastLoadedUrl());
    assertEquals(Intent.ACTION_VIEW, IntentLauncher.createIntent(IntentLauncher.IntentType.VIEW).getAction());
    // A StoreOpenTask built with null has to run without throwing.
    new StoreOpenTask(null).run();
  }

  @Test
  public void theHostsThemeReplacesTheDefaultColours() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SocialPanel panel = new SocialPanel(activity);
    // Without a theme, the top bar uses this default colour.
    assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) panel.topBar.contentView.getBackground()).getColor());

    HashMap<String, String> theme = new HashMap<String, String>();
    theme.put("brand-core", "#FF8800");
    theme.put("splashscreen-bgcolor", "#101010");
    // A new panel is built to read the theme: brand-core sets the top bar's colour and
    // splashscreen-bgcolor the splash's.
    Galvera.setTheme(theme);
    panel = new SocialPanel(activity);
    assertEquals(Color.parseColor("#FF8800"), ((ColorDrawable) panel.topBar.contentView.getBackground()).getColor());
    assertEquals(Color.parseColor("#101010"), ((ColorDrawable) panel.splashScreen.contentView.getBackground()).getColor());
    // With this brand colour, the label text is white.
    assertEquals(Color.WHITE, panel.topBar.labelView.getCurrentTextColor());
  }
}
