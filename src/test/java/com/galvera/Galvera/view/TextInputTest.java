/*
 * Calls the page's input bridge from a separate thread, as the web view would, to open the native
 * text input and then the date picker over the sharing modal. It answers each one and looks for
 * the callback script the SDK runs on the page. Both checks search from one index taken before the
 * first answer, and each matches a different callback name.
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.Button;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.example.ExampleHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page's input bridge opens the native text input and the date picker; the answers reach its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
  @After
  public void stop() {
    ModalPage.server.stop();
  }

  @Test
  public void typedTextAndPickedDateReachThePage() throws Exception {
    GalveraWebViewInputExtensions input = ModalPage.open().bridge(GalveraWebViewInputExtensions.class);
    // The id "3" names the callback textinput_cb_3, and the type email turns on the email
    // variation.
    onPageThread(() -> input.textInput("3", "hi", "email", "Your mail", "Send"));
    WebPage.idle(100);
    GalveraTextInputActivity activity = (GalveraTextInputActivity) ExampleHost.topActivity();
    assertEquals("hi", activity.inputField.getText().toString());
    assertEquals("Your mail", activity.inputField.getHint().toString());
    assertTrue((activity.inputField.getInputType() & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0);
    activity.inputField.setText("it's \"me\"");
    int from = WebPage.scripts.size();
    Button done = activity.findViewById(R.id.galveraTextInputDone);
    assertEquals("Send", done.getText().toString());
    // Done sends the text with quotes escaped for a single-quoted script string, together with
    // code 2.
    done.performClick();
    WebPage.idle(100);
    assertTrue(ran(from, "window.textinput_cb_3('it\\'s \\\"me\\\"', 2);"));

    // The answer goes to datepicker_cb_4 with the year, month and day exactly as the picker holds
    // them.
    onPageThread(() -> input.datePicker("4", 2024, 1, 29));
    WebPage.idle(50);
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    assertEquals(29, picker.getDatePicker().getDayOfMonth());
    picker.getDatePicker().updateDate(2025, 5, 1);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    WebPage.idle(50);
    assertTrue(ran(from, "window.datepicker_cb_4(2025, 5, 1)"));
  }

  /** Whether the page ran this script since from. */
  private static boolean ran(int from, String script) {
    // Matches by suffix, so whatever the SDK puts in front of the call still counts.
    return WebPage.scripts.subList(from, WebPage.scripts.size()).stream().anyMatch(s -> s.endsWith(script));
  }

  /** The page's script calls the bridge on the web view's own thread, not the main one. */
  private static void onPageThread(Runnable call) throws InterruptedException {
    // join makes the bridge call finish before the test idles the main looper.
    Thread page = new Thread(call);
    page.start();
    page.join();
  }
}
