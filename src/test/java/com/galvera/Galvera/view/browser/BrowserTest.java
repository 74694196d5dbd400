/*
 * Robolectric test of the in-app browser opened from a modal page. ModalPage.openBrowser takes the
 * page's JSON options (url, id, and optionally close_label and modal) and returns the
 * BrowserActivity. The first browser is checked for what the options set on its intent and views,
 * for its share sheet and for its close button. The second browser is closed from its own page
 * through the close JavaScript interface. Each close reaches the modal page as a browser_closed
 * event carrying the id the browser was opened with and its last URL; ModalPage.server is stopped
 * after each test.
 */
package com.galvera.Galvera.view.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.ModalPage;
import com.galvera.Galvera.view.WebPage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page opens the in-app browser; it ends by its close button (50005) and by window.close(data) (50006). */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
  @After
  public void stop() {
    ModalPage.server.stop();
  }

  @Test
  public void browserOpensAndBothResultsReachThePage() throws Exception {
    WebPage modal = ModalPage.open();
    // start() returns the stub server's base URL, and the article path is appended to it.
    String url = ModalPage.server.start() + "article";
    BrowserActivity browser = ModalPage.openBrowser(modal, new JSONObject().put("url", url).put("id", 7).put("close_label", "Done").put("modal", true));
    assertEquals("Done", browser.getIntent().getStringExtra("closeButtonText"));
    // Set only because the options asked for modal; the second browser does not pass that option.
    assertEquals("dialog style asked for", 0x20, browser.getIntent().getIntExtra("flags", 0));
    assertEquals("Video Hub", ((TextView) browser.findViewById(R.id.socialTopBarCenterLabel)).getText().toString());
    // On the first page there is nowhere to go back or forward, so both buttons are dimmed to half
    // alpha.
    assertEquals(0.5f, browser.browserView.bottomBar.backButton.getAlpha(), 0f);
    assertEquals(0.5f, browser.browserView.bottomBar.forwardButton.getAlpha(), 0f);
    browser.browserView.bottomBar.shareButton.performClick();
    WebPage.idle(50);
    ViewGroup actions = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionlistButtonContainer);
    assertEquals(3, actions.getChildCount());
    // The first of the three share actions copies the current URL.
    actions.getChildAt(0).performClick();
    ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // Events are searched only among scripts sent after this point, so the second close is not
    // mistaken for the first.
    int from = WebPage.scripts.size();
    browser.findViewById(R.id.socialTopBarCloseButton).performClick();
    JSONObject closed = new JSONObject(WebPage.awaitEvent("browser_closed", from, 10000));
    assertEquals(7, closed.getInt("id"));
    assertEquals(url, closed.getString("end_url"));

    browser = ModalPage.openBrowser(modal, new JSONObject().put("url", url).put("id", 8));
    from = WebPage.scripts.size();
    // This is the page's window.close(data) path: the JSON given here comes back as the event's
    // data object.
    WebPage.of(browser).bridge(GalveraBrowserCloseJavascriptInterface.class).close("{\"token\":\"abc\"}");
    closed = new JSONObject(WebPage.awaitEvent("browser_closed", from, 10000));
    assertEquals(8, closed.getInt("id"));
    assertEquals("abc", closed.getJSONObject("data").getString("token"));
    assertEquals(50006, shadowOf(browser).getResultCode());
    assertEquals(url, shadowOf(browser).getResultIntent().getBundleExtra("data").getString("end_url"));
  }
}
