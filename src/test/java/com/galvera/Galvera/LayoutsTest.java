/*
 * Inflates each SDK layout under Robolectric and checks that every id the code looks up is
 * present, with a view of the expected class. It also checks a few attributes and the app-name
 * string. The inflate helper takes a layout followed by a flat list of id and class pairs.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galvera.Galvera.view.GalveraEditText;
import com.galvera.Galvera.view.GalveraImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts inflate by the ids of R.java and hold the views, of the types, that the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * idsAndTypes alternates an Integer id and a Class, so it must have an even length. A missing
   * view fails with the id's resource entry name, and a wrong type fails with the found view's
   * class name. isInstance also accepts subclasses of the expected class. With a null parent, the
   * inflated root itself is returned.
   */
  private View inflate(int layout, Object... idsAndTypes) {
    View root = LayoutInflater.from(context).inflate(layout, null);
    for (int i = 0; i < idsAndTypes.length; i += 2) {
      View view = root.findViewById((Integer) idsAndTypes[i]);
      assertNotNull(context.getResources().getResourceEntryName((Integer) idsAndTypes[i]), view);
      assertTrue(view.getClass().getName(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
    }
    return root;
  }

  @Test
  public void layoutsHoldTheViewsTheCodeLooksUp() {
    inflate(R.layout.galvera_splashscreen, R.id.splashScreenCloseButton, Button.class,
        R.id.splashScreenProgressBar, ProgressBar.class, R.id.splashScreenStatusText, TextView.class,
        R.id.splashScreenRetryButton, Button.class);
    // The cast requires the button container to be a LinearLayout, and its orientation must be
    // vertical.
    LinearLayout list = (LinearLayout) inflate(R.layout.galvera_action_list,
        R.id.actionlistButtonContainer, LinearLayout.class, R.id.actionListTitle, TextView.class)
        .findViewById(R.id.actionlistButtonContainer);
    assertEquals(LinearLayout.VERTICAL, list.getOrientation());
    // With no id pairs, only the root is checked: the whole layout must inflate to a Button.
    assertTrue(inflate(R.layout.galvera_action_list_button) instanceof Button);
    // The upload progress bar is read back from the top bar so that its drawable and maximum can
    // be checked.
    ProgressBar upload = (ProgressBar) inflate(R.layout.galvera_social_topbar,
        R.id.socialTopBarCenterLabel, TextView.class, R.id.socialTopBarGalveraLogo, android.widget.ImageView.class,
        R.id.socialTopBarUploadLayout, RelativeLayout.class, R.id.socialTopBarUploadProgressBar, ProgressBar.class,
        R.id.socialTopBarUploadText, TextView.class, R.id.socialTopBarActionButton, Button.class,
        R.id.socialTopBarCloseButton, Button.class, R.id.socialTopBarMenuButton, Button.class,
        R.id.socialTopBarNotificationMarker, View.class, R.id.socialTopBarModalIcon, GalveraImageView.class,
        R.id.galveraNativeOverlayTopBar, View.class).findViewById(R.id.socialTopBarUploadProgressBar);
    assertNotNull(upload.getProgressDrawable());
    // The bar's maximum must be exactly 100.
    assertEquals(100, upload.getMax());
    inflate(R.layout.galvera_browser_bottombar, R.id.galveraBrowserButtonBack, ImageButton.class,
        R.id.galveraBrowserButtonForward, ImageButton.class, R.id.galveraBrowserButtonRefresh, ImageButton.class,
        R.id.galveraBrowserButtonShare, ImageButton.class);
    // The input field must be a GalveraEditText or a subclass of it, not a plain EditText.
    inflate(R.layout.galvera_text_input, R.id.galveraTextInputInput, GalveraEditText.class,
        R.id.galveraTextInputDone, Button.class);
    assertEquals("Video Hub", context.getString(R.string.galvera_app_name));
  }
}
