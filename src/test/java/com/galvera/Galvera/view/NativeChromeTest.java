/*
 * Opens the social screen from the sharing modal's page with open_galvera, then plays the page's
 * side. Each trigger sends a chrome command, and each native click is checked through the event it
 * sends back to the page. All events are read from WebPage.scripts after one index taken before
 * the first command. The steps share one panel and must run in order, since the fullscreen and
 * close-button steps rely on the top bar state that earlier steps leave.
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraWebAppBridge;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Chrome: the page opens the social screen and drives its top bar, side menu and action list. */
@RunWith(RobolectricTestRunner.class)
public class NativeChromeTest {
  @Test
  public void thePageDrivesTheNativeChromeOfTheSocialScreen() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      assertTrue(WebPage.openSharingModal(game).trigger("open_galvera", "{\"path\":\"/feed\"}"));
      // The 500 ms idle lets the FullscreenActivity start; if another activity is on top, the cast
      // below fails.
      WebPage.idle(500);
      FullscreenActivity social = (FullscreenActivity) ExampleHost.topActivity();
      WebPage page = WebPage.of(social);
      // The path from open_galvera is loaded with epkey=html added as its query.
      assertTrue(page.getLastLoadedUrl().endsWith("/feed?epkey=html"));
      page.load();
      SocialPanel panel = social.getController().overlayController;
      // One index serves the whole test; event() returns the last match of a name after it, so
      // each awaitEvent sees its own event.
      int from = WebPage.scripts.size();

      page.trigger("topbar_data", "{\"title\":\"Feed\",\"show_action\":true,\"action_title\":\"Post\",\"action_id\":\"post\"}");
      assertEquals("Feed", panel.topBar.labelView.getText().toString());
      assertEquals(View.VISIBLE, panel.topBar.actionButton.getVisibility());
      panel.topBar.actionButton.performClick();
      // Clicking the action button sends topbar_action whose id is the action_id from topbar_data.
      assertEquals("{\"id\":\"post\"}", WebPage.awaitEvent("topbar_action", from, 2000));

      // The icon comes from the same server, under the base web URL system property, so its fetch
      // shows up in server.requests.
      String icon = System.getProperty("kGalveraBaseWebUrlKey") + "/images/16x16/ff0000.png";
      page.trigger("sidemenu_data", "[{\"title\":\"Home\",\"url\":\"/home\"},{\"title\":\"Videos\",\"url\":\"/videos\",\"description\":\"New\",\"icon_url\":\"" + icon + "\"}]");
      ViewGroup rows = (ViewGroup) panel.sideMenu.contentView.findViewById(R.id.sideMenuItemsContainer);
      // There is one row per menu item, in array order; only the second row has a description and
      // an icon.
      assertEquals(2, rows.getChildCount());
      ImageView iconView = rows.getChildAt(1).findViewById(R.id.sideMenuButtonIcon);
      // The icon loads asynchronously, so the test polls up to 5 s for its drawable before
      // checking the request.
      ExampleHost.waitFor("the row's icon", () -> iconView.getDrawable() != null, 5000);
      assertTrue(server.requests.contains("GET /images/16x16/ff0000.png"));
      assertEquals("Videos", ((TextView) rows.getChildAt(1).findViewById(R.id.sideMenuButtonHeader)).getText().toString());
      rows.getChildAt(1).performClick();
      // Selecting a row sends its url as given, a path not resolved against the base.
      assertEquals("/videos", new JSONObject(WebPage.awaitEvent("sidemenu_row_selected", from, 2000)).getString("url"));

      // Each toggle flips the menu, so two toggles leave it closed again.
      page.trigger("sidemenu_toggle", "{}");
      assertTrue(panel.isMenuOpen());
      page.trigger("sidemenu_toggle", "{}");
      assertTrue(!panel.isMenuOpen());

      page.trigger("show_action_list", "{\"id\":1,\"title\":\"Share\",\"items\":[\"Mail\",\"Copy\",\"Cancel\"],\"cancel_index\":2}");
      // The action list is shown as a dialog, reached through Robolectric's latest dialog.
      ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionlistButtonContainer);
      assertEquals("Copy", ((Button) buttons.getChildAt(1)).getText().toString());
      buttons.getChildAt(1).performClick();
      // The reported index is the button's position in items, here 1 for Copy.
      assertEquals("{\"index\":1}", WebPage.awaitEvent("action_list_button_clicked", from, 2000));

      page.trigger("show_native_overlay", "{\"visible\":true}");
      assertEquals(View.VISIBLE, panel.topBar.overlayView.getVisibility());
      panel.topBar.overlayView.performClick();
      // Only the arrival of native_overlay_hide is checked, not its data.
      WebPage.awaitEvent("native_overlay_hide", from, 2000);

      page.trigger("show_native_topbar", "{\"visible\":false}");
      assertEquals(View.GONE, panel.topBar.contentView.getVisibility());
      page.trigger("show_native_topbar", "{\"visible\":true}");
      assertEquals(View.VISIBLE, panel.topBar.contentView.getVisibility());
      // The bridge is called directly, as the page's script would call it.
      page.bridge(GalveraWebAppBridge.class).setDisableMenuSwipe(true);
      assertTrue(social.getController().menuSwipeDisabled);
      // Fullscreen hides the top bar and keeps menu swipe disabled. Leaving fullscreen shows the
      // bar again and also clears the swipe flag the page set earlier.
      page.trigger("set_fullscreen", "{\"fullscreen\":true}");
      WebPage.idle(100);
      assertEquals(View.GONE, panel.topBar.contentView.getVisibility());
      assertTrue(social.getController().menuSwipeDisabled);
      page.trigger("set_fullscreen", "{\"fullscreen\":false}");
      assertEquals(View.VISIBLE, panel.topBar.contentView.getVisibility());
      assertEquals(false, social.getController().menuSwipeDisabled);

      // Without an action the top bar offers its close button, which hides the SDK
      page.trigger("topbar_data", "{\"title\":\"Feed\"}");
      assertEquals(View.VISIBLE, panel.topBar.closeButton.getVisibility());
      panel.topBar.closeButton.performClick();
      // The close button goes through the SDK's hide path, which the game sees as onGalveraHidden.
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
    } finally {
      server.stop();
    }
  }
}
