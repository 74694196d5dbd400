/*
 * Checks the rules behind single page commands, each on a bare Robolectric activity without a
 * running game. It covers how typed text is escaped into the JavaScript callback and what a cancel
 * returns. It also covers how ImageUtils scales and compresses a bitmap to JPEG, and how mail
 * recipients become intent extras. The last rules are how a player result with no data reloads the
 * default page, and that a prefetch is kept only when its stream was read to the end.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.galvera.Galvera.communication.mail.MailIntents;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.ImageSettings;
import com.galvera.Galvera.data.MailData;
import com.galvera.Galvera.view.GalveraTextInputActivity;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.NativeOverlayView;
import com.galvera.Galvera.view.WebPage;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rules under the page's commands: text escaping and the cancelled prefill, image scale and quality, mail recipients. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
  @Test
  public void typedTextIsEscapedAndCancelGivesThePrefillBack() {
    // Only scripts added after this index are compared.
    int from = WebPage.scripts.size();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    GalveraWebView view = new GalveraWebView(host);
    host.setContentView(view);
    GalveraWebViewInputExtensions input = new GalveraWebViewInputExtensions(view);
    Bundle typed = new Bundle();
    // Holds a backslash, a newline, single quotes, the U+2028 line separator and a double quote.
    // Each must be escaped to stay inside the single-quoted JavaScript string.
    typed.putString("input", "a\\b\n'c'\u2028\"");
    // The callback name comes from the id, giving textinput_cb_1. A done result passes the typed
    // text with code 2; a cancel passes the prefill "it's" back with code 0.
    new TextInputCallback(input, "pre", "1").onActivityResult(GalveraTextInputActivity.DONE_RESULT, null, typed);
    new TextInputCallback(input, "it's", "2").onActivityResult(GalveraTextInputActivity.CANCEL_RESULT, null, new Bundle());
    // Runs the scripts posted to the main looper so they appear in WebPage.scripts.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("javascript:window.textinput_cb_1('a\\\\b\\n\\'c\\'\\u2028\\\"', 2);",
        "javascript:window.textinput_cb_2('it\\'s', 0);"), WebPage.scripts.subList(from, WebPage.scripts.size()));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void imageScaleAndQuality() {
    Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    // Draws a line of varied colours down the diagonal y = x / 2 so the image has detail and its
    // JPEG size depends on quality.
    for (int x = 0; x < 200; x++) photo.setPixel(x, x / 2, 0xff000000 | x * 0x10305);
    // A scale of 0.5 turns the 200 by 100 bitmap into 100 by 50.
    byte[] half = ImageUtils.toJpegBytes(photo, "none.jpg", new ImageSettings(0.5, 90));
    Bitmap decoded = BitmapFactory.decodeByteArray(half, 0, half.length);
    assertEquals(100, decoded.getWidth());
    assertEquals(50, decoded.getHeight());
    // A scale of 2.0 still gives 200 pixels wide: the image is never enlarged.
    byte[] whole = ImageUtils.toJpegBytes(photo, "none.jpg", new ImageSettings(2.0, 90));
    assertEquals("no upscaling", 200, BitmapFactory.decodeByteArray(whole, 0, whole.length).getWidth());
    // Same scale, with quality 10 against 90; the lower quality must give fewer bytes.
    assertTrue("lower quality, fewer bytes", ImageUtils.toJpegBytes(photo, "none.jpg", new ImageSettings(0.5, 10)).length < half.length);
  }

  @Test
  public void mailRecipients() {
    // The first field holds two comma-separated recipients, which must come out split and trimmed.
    // The cc field holds one, and no BCC extra may be set.
    Intent mail = MailIntents.createIntent(new MailData("ann@example.org, bob@example.org", "Clip", "See it", "cid@example.org", null));
    // The mailto: data carries no address; every recipient travels in the extras.
    assertEquals("mailto:", mail.getDataString());
    assertArrayEquals(new String[] { "ann@example.org", "bob@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertArrayEquals(new String[] { "cid@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
    assertFalse(mail.hasExtra(Intent.EXTRA_BCC));
  }

  @Test
  public void aPlayerResultWithoutExtrasOpensTheDefaultPathAndAViewlessBridgeIsDestroyed() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    NativeOverlayView overlay = new NativeOverlayView(host);
    host.setContentView(overlay);
    // A result with no intent and no extras must load the base web URL plus the default path,
    // followed by "?epkey=html".
    new VideoUpdatedListener(new GalveraWebAppEventImplementation(overlay)).onActivityResult(50001, null, null);
    assertEquals(Config.getString("kGalveraBaseWebUrlKey") + Config.getString("kGalveraDefaultPathKey") + "?epkey=html",
        WebPage.of(host).getLastLoadedUrl());
    // A bridge built without a view must be destroyable without throwing.
    new GalveraWebAppBridge(null).destroy();
  }

  @Test
  public void aPrefetchIsServedOnlyOnceSavedWhole() throws Exception {
    FileUtils.init(RuntimeEnvironment.getApplication());
    // A stream read to its end marks the prefetch loaded, and its response serves the saved bytes.
    PrefetchResource whole = saved("whole", false);
    assertTrue(whole.loaded);
    try (Scanner s = new Scanner(whole.createResponse().getData(), "UTF-8")) {
      assertEquals("clip", s.next());
    }
    // A read that fails at the end gives no response, and the partly saved file is deleted.
    PrefetchResource cut = saved("cut", true);
    assertNull(cut.createResponse());
    assertFalse(cut.getFile().exists());
  }

  /** A prefetch fed "clip", whose read fails at the end when cut; returns once the stream is closed. */
  private static PrefetchResource saved(String name, boolean cut) throws Exception {
    // Counted down by close, so the helper knows when the prefetch has finished with the stream.
    CountDownLatch closed = new CountDownLatch(1);
    PrefetchResource prefetch = new PrefetchResource();
    prefetch.url = name;
    prefetch.onSuccess(new FilterInputStream(new ByteArrayInputStream("clip".getBytes("UTF-8"))) {
      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // Fails only once end of stream is reached, after every byte was read, so only the missing
        // clean end separates the two cases.
        if (n < 0 && cut) throw new IOException("cut");
        return n;
      }

      @Override
      public void close() {
        // close only counts down the latch.
        closed.countDown();
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(closed.await(5, TimeUnit.SECONDS));
    // Runs, before the prefetch is inspected, any main-looper work posted after the stream was
    // closed.
    shadowOf(Looper.getMainLooper()).idle();
    return prefetch;
  }
}
