/*
 * Builds GalveraTextInputActivity directly from an intent with text, hint, button and type extras.
 * It checks how the type extra sets up the field, and which result code and input each way out
 * returns. Results are read through the Robolectric shadow: a result code, and a bundle under
 * "data".
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text input rules: the field's input type per page input type, and the result code of each way out. */
@RunWith(RobolectricTestRunner.class)
public class TextInputRulesTest {
  /**
   * The field starts as "pre" with an empty hint, so any result that keeps the text returns "pre".
   */
  private static GalveraTextInputActivity open(String type) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalveraTextInputActivity.class)
        .putExtra("text", "pre").putExtra("hint", "").putExtra("button", "Go").putExtra("type", type);
    return Robolectric.buildActivity(GalveraTextInputActivity.class, intent).setup().get();
  }

  @Test
  public void inputTypes() {
    assertTrue((open("textarea").inputField.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    assertTrue(open("password").inputField.getTransformationMethod() instanceof PasswordTransformationMethod);
    assertEquals(InputType.TYPE_CLASS_NUMBER, open("number").inputField.getInputType());
    assertEquals("unknown types are plain text", InputType.TYPE_CLASS_TEXT, open("search").inputField.getInputType());
  }

  @Test
  public void resultCodes() {
    GalveraTextInputActivity action = open("text");
    // The editor's Done action returns DONE_RESULT with the text unchanged.
    action.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertResult(action, GalveraTextInputActivity.DONE_RESULT, "pre");
    GalveraTextInputActivity keyboardBack = open("text");
    keyboardBack.inputField.setText("typed");
    // Back while the keyboard is up is consumed and returns ENTER_RESULT with the typed text, not
    // a cancel.
    assertTrue(keyboardBack.inputField.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertResult(keyboardBack, GalveraTextInputActivity.ENTER_RESULT, "typed");
    GalveraTextInputActivity back = open("text");
    back.onBackPressed();
    assertTrue(back.isFinishing());
    assertEquals(GalveraTextInputActivity.CANCEL_RESULT, shadowOf(back).getResultCode());
    // Cancel still returns a data bundle, but it has no input key.
    assertFalse(shadowOf(back).getResultIntent().getBundleExtra("data").containsKey("input"));
  }

  /**
   * Checks that the activity finished with this result code and this input text.
   */
  private static void assertResult(GalveraTextInputActivity activity, int code, String text) {
    assertTrue(activity.isFinishing());
    assertEquals(code, shadowOf(activity).getResultCode());
    assertEquals(text, shadowOf(activity).getResultIntent().getBundleExtra("data").getString("input"));
  }
}
