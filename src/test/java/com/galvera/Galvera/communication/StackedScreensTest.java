/*
 * Robolectric test that a second sharing modal, opened over the first through ViewResultListener's
 * 50002 result, closes along with the first when hideGalvera is called. The game then returns to
 * the top. It runs the example game against a stub server.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.view.ModalActivity;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** hideGalvera closes stacked SDK screens one after another (50100 through ViewResultListener). */
@RunWith(RobolectricTestRunner.class)
public class StackedScreensTest {
  @Test
  public void hideGalveraClosesEveryStackedScreen() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      Galvera.showGalveraSharingModal();
      ExampleHost.await(game.events, "onGalveraShown", 10000);
      Activity first = ExampleHost.topActivity();
      // 50002 reopens the sharing modal on top, with the listener that handles its results
      new ViewResultListener(null).onActivityResult(50002, null, null);
      ExampleHost.play(300);
      Activity second = ExampleHost.topActivity();
      // The reopened modal is a new ModalActivity stacked above the first.
      assertTrue(second instanceof ModalActivity && second != first);

      assertTrue(Galvera.hideGalvera());
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
      // Both stacked screens finish, not only the top one.
      assertTrue(first.isFinishing() && second.isFinishing());
      assertEquals(game, ExampleHost.topActivity());
    } finally {
      server.stop();
    }
  }
}
