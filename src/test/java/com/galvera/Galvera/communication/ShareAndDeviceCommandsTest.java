/*
 * Robolectric tests of commands a WebPage in the sharing modal triggers by name with a JSON
 * argument. Results are checked through the intents started on the modal activity, the shadowed
 * system services and the event scripts the page runs back. WebPage.scripts only grows, so a
 * recorded start index limits each event lookup to scripts run after it. Image commands answer
 * with a base64 JPEG in an image_selected event, which image decodes to check the scaled width.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.galvera.Galvera.view.ModalPage;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleHost;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Media, sharing and device commands: mail, clipboard, network state, images, responds_to, log. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndDeviceCommandsTest {
  /**
   * The server ModalPage holds is stopped after each test.
   */
  @After
  public void stop() {
    ModalPage.server.stop();
  }

  @Test
  public void pageMailsCopiesQueriesAndGetsImages() throws Exception {
    WebPage page = ModalPage.open();
    Activity modal = ExampleHost.topActivity();
    // Activities started while opening the modal are dropped, so getNextStartedActivity returns
    // only those the commands start.
    shadowOf(modal).clearNextStartedActivities();
    int from = WebPage.scripts.size();

    ResolveInfo mailApp = new ResolveInfo();
    mailApp.activityInfo = new ActivityInfo();
    mailApp.activityInfo.packageName = "org.example.mail";
    // Registering an app for ACTION_SENDTO mailto makes can_send_mail and get_supported_shares
    // report mail as available.
    shadowOf(modal.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
    page.trigger("can_send_mail", null);
    assertTrue(new JSONObject(WebPage.event("can_send_mail", from)).getBoolean("can_send_mail"));
    page.trigger("send_mail", "{\"recipients\":\"ann@example.org\",\"subject\":\"Clip\",\"body\":\"See it\"}");
    // send_mail starts a chooser whose EXTRA_INTENT is the mail intent, with the recipients string
    // turned into a one-element EXTRA_EMAIL array.
    Intent chooser = shadowOf(modal).getNextStartedActivity();
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertArrayEquals(new String[] { "ann@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Clip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // Even a cancelled chooser result is answered with sent.
    shadowOf(modal).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    assertEquals("sent", new JSONObject(WebPage.awaitEvent("send_mail", from, 5000)).getString("result"));

    page.trigger("get_supported_shares", "{}");
    assertTrue(new JSONObject(WebPage.event("get_supported_shares", from)).getBoolean("mail"));
    page.trigger("copy_to_clipboard", "{\"text\":\"a link\"}");
    ClipboardManager clipboard = (ClipboardManager) modal.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("a link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // A connected Wi-Fi network makes connection_status report wifi and wifi_status true; the
    // argument passed is a JSON empty string.
    shadowOf((ConnectivityManager) modal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    page.trigger("connection_status", "\"\"");
    assertEquals("wifi", new JSONObject(WebPage.event("connection_status", from)).getString("status"));
    page.trigger("wifi_status", "\"\"");
    assertTrue(new JSONObject(WebPage.event("wifi_status", from)).getBoolean("status"));
    assertTrue(page.trigger("log", "{\"text\":\"hello\"}"));
    // responds_to answers every selector: true for a known command, false for an unknown one.
    page.trigger("responds_to", "{\"selectors\":[\"log\",\"fly\"]}");
    JSONObject responds = new JSONObject(WebPage.event("responds_to", from));
    assertTrue(responds.getBoolean("log"));
    assertFalse(responds.getBoolean("fly"));

    page.trigger("select_image", "{\"scale\":0.5,\"quality\":80}");
    Intent pick = shadowOf(modal).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    // A 40x20 PNG in the cache directory is returned as the pick. At scale 0.5 the result is half
    // the width MediaStore decodes, so 20.
    Uri picked = Uri.fromFile(write(new File(modal.getCacheDir(), "picked.png"), png(40, 20)));
    shadowOf(modal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    int pickedWidth = MediaStore.Images.Media.getBitmap(modal.getContentResolver(), picked).getWidth();
    assertEquals(pickedWidth / 2, image(WebPage.awaitEvent("image_selected", from, 5000)).getWidth());

    // Restarting the index keeps the earlier image_selected from matching the photo's event.
    from = WebPage.scripts.size();
    page.trigger("take_photo", "{\"scale\":0.25,\"quality\":0.8}");
    Intent capture = shadowOf(modal).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The photo is written where the capture intent's EXTRA_OUTPUT points; 80 wide at scale 0.25
    // gives 20.
    write(new File(output.getPath()), png(80, 40));
    shadowOf(modal).receiveResult(capture, Activity.RESULT_OK, null);
    assertEquals(20, image(WebPage.awaitEvent("image_selected", from, 5000)).getWidth());
  }

  /**
   * A blank ARGB bitmap of the given size, encoded as PNG bytes.
   */
  private static byte[] png(int width, int height) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static File write(File file, byte[] bytes) throws Exception {
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    }
    return file;
  }

  private static Bitmap image(String event) throws Exception {
    JSONObject selected = new JSONObject(event);
    assertEquals("ok", selected.getString("status"));
    // The data field is a data URL; its fixed prefix, trailing space included, is cut off before
    // base64 decoding.
    byte[] jpeg = Base64.decode(selected.getString("data").substring("data:image/jpg;base64, ".length()), Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
  }
}
