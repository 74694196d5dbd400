/*
 * Sets the target texture's id and size, asks a ready game for a thumbnail, and expects within ten
 * seconds the event naming texture 42 with 1 as its second value.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;

import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A thumbnail is rendered into the texture the host set and reported on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
  @Test
  public void thumbnailArrivesForTheTargetTexture() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      // The id in the expected event must echo the one set here.
      Galvera.setThumbnailTargetTextureId(42);
      Galvera.setThumbnailTargetTextureWidth(64);
      Galvera.setThumbnailTargetTextureHeight(128);
      Galvera.takeThumbnail();
      assertEquals("onGalveraThumbnailReadyAtTextureId(42, 1)",
          ExampleHost.await(game.events, "onGalveraThumbnailReadyAtTextureId", 10000));
    } finally {
      server.stop();
    }
  }
}
