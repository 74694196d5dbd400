/*
 * Opens a modal page through ModalPage and registers a browser for one URL and a launchable game
 * activity in Robolectric's package manager. It then triggers the page's navigation commands,
 * reading both the page's answer events and the activities the modal starts. The started-activity
 * queue is cleared first and each command's intent is taken right after it, so each assertion sees
 * only its own start. ModalPage's server is stopped after each test.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.view.ModalPage;
import com.galvera.Galvera.view.WebPage;
import com.galvera.Galvera.view.videoplayer.GalveraVideoEditorActivity;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerActivity;
import com.galvera.example.ExampleHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Navigation and capability queries: the page opens URLs, apps, the store, the player and the editor. */
@RunWith(RobolectricTestRunner.class)
public class NavigationCommandsTest {
  @After
  public void stop() {
    ModalPage.server.stop();
  }

  @Test
  public void pageOpensUrlsAppsStorePlayerAndEditor() throws Exception {
    WebPage page = ModalPage.open();
    Activity modal = ExampleHost.topActivity();
    // Drops any activity starts queued while the modal was opening.
    shadowOf(modal).clearNextStartedActivities();
    ShadowPackageManager pm = shadowOf(modal.getPackageManager());
    String url = "https://games.example/page";
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "org.example.browser";
    browser.activityInfo.name = "Browser";
    // The browser answers this exact VIEW intent, so can_open_url reports true and open_url starts
    // it.
    pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
    pm.addActivityIfNotPresent(game);
    // A MAIN and LAUNCHER filter makes the package count as installed and startable.
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(game, launcher);

    int from = WebPage.scripts.size();
    page.trigger("can_open_url", new JSONObject().put("url", url).toString());
    assertTrue(new JSONObject(WebPage.event("can_open_url", from)).getBoolean("can_open"));
    page.trigger("open_url", new JSONObject().put("url", url).toString());
    assertEquals(url, shadowOf(modal).getNextStartedActivity().getDataString());
    page.trigger("is_bundle_installed", "{\"bundle\":\"com.example.game\"}");
    assertTrue(new JSONObject(WebPage.event("is_bundle_installed", from)).getBoolean("is_installed"));
    page.trigger("start_bundle", "{\"bundle\":\"com.example.game\"}");
    assertEquals(game, shadowOf(modal).getNextStartedActivity().getComponent());

    // The store data lacks "owner", so it is not valid game data and open_store must start
    // nothing.
    JSONObject store = new JSONObject().put("id", 1).put("profile_id", 2).put("user_id", 3).put("content_rating", 0)
        .put("video_count", 4).put("profile", new JSONObject().put("id", 2)).put("external_id", "com.example.game")
        .put("play_id", "com.example.game").put("external_url", url);
    page.trigger("open_store", store.toString());
    assertNull("owner missing: not valid GameData", shadowOf(modal).getNextStartedActivity());
    page.trigger("open_store", store.put("owner", new JSONObject().put("id", 3)).toString());
    // With "owner" and a play_id present, the Play Store details URI for that id is opened.
    assertEquals("market://details?id=com.example.game", shadowOf(modal).getNextStartedActivity().getDataString());
    // The page is told of the store opening, with the external URL echoed back.
    assertEquals(url, new JSONObject(WebPage.event("store_open", from)).getString("external_url"));
    store.remove("play_id");
    // Without play_id the external URL is opened instead.
    page.trigger("open_store", store.toString());
    assertEquals("no Play Store id: the browser", url, shadowOf(modal).getNextStartedActivity().getDataString());

    String session = SessionManager.getLatestSession().id;
    page.trigger("open_editor_with_session", new JSONObject().put("id", session).toString());
    // Gives the editor activity time to start before the top activity is read.
    WebPage.idle(100);
    // The editor gets the session id as its "sessionId" extra.
    assertEquals(session, ((GalveraVideoEditorActivity) ExampleHost.topActivity()).getIntent().getStringExtra("sessionId"));
    page.trigger("play_video", "{\"id\":5,\"title\":\"A run\"}");
    WebPage.idle(100);
    assertTrue(ExampleHost.topActivity() instanceof GalveraVideoPlayerActivity);
  }
}
