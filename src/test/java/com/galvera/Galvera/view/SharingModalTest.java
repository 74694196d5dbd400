/*
 * Drives the sharing modal as the host does. It is opened with Galvera.showGalveraSharingModal on
 * a 500 ms recording and its page loads from the server. It is closed twice, first by the page's
 * close_webview and then by Back. Each open and close is confirmed through the game's
 * onGalveraShown and onGalveraHidden events, each within 10 s.
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host opens the sharing modal on its recording; the page loads and closes it, and so does Back. */
@RunWith(RobolectricTestRunner.class)
public class SharingModalTest {
  @Test
  public void sharingModalOpensOnTheRecordingAndThePageClosesIt() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      assertTrue(Galvera.showGalveraSharingModal());
      ExampleHost.await(game.events, "onGalveraShown", 10000);
      // Once onGalveraShown has arrived, the tracker's current activity is the modal.
      ModalActivity modal = (ModalActivity) GalveraActivityTracker.getCurrentActivity();
      WebPage page = WebPage.of(modal);
      assertTrue(page.getLastLoadedUrl().endsWith("/sharing_modal?epkey=html"));
      SplashScreenView splash = modal.getController().overlayController.splashScreen;
      // The splash covers the page until the load below finishes.
      assertEquals(View.VISIBLE, splash.contentView.getVisibility());
      assertEquals(200, page.load());
      assertTrue(server.requests.contains("GET /sharing_modal"));
      assertEquals(View.GONE, splash.contentView.getVisibility());
      // The page's fullscreen is for the social screen only
      page.trigger("set_fullscreen", "{\"fullscreen\":true}");
      WebPage.idle(100);
      // The modal's top bar stays visible despite the fullscreen request.
      assertEquals(View.VISIBLE, modal.getController().overlayController.topBar.contentView.getVisibility());
      assertTrue(page.trigger("close_webview", "{}"));
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
      // close_webview finishes the modal activity as well as sending the hide event.
      assertTrue(modal.isFinishing());

      // Back closes it too
      assertTrue(Galvera.showGalveraSharingModal());
      ExampleHost.await(game.events, "onGalveraShown", 10000);
      // Back goes to the activity on top, which is the modal just shown again.
      ExampleHost.topActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
    } finally {
      server.stop();
    }
  }
}
