/*
 * Feeds each result code to the core's activity-result listener and checks which SDK activity the
 * host starts next. GalveraActivityTracker is attached to a bare Robolectric activity, so the
 * activities it starts are recorded on that activity's shadow.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.view.FullscreenActivity;
import com.galvera.Galvera.view.ModalActivity;
import com.galvera.Galvera.view.videoplayer.GalveraVideoEditorActivity;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The results 50001-50004 of an SDK screen reopen the matching screen with the core's listener. */
@RunWith(RobolectricTestRunner.class)
public class ResultRoutingTest {
  @Test
  public void eachResultCodeOpensItsScreen() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    GalveraActivityTracker.attach(host, null);
    Bundle data = new Bundle();
    data.putString("path", "/feed");
    data.putString("sessionId", "s1");
    // Each row pairs a result code with the activity class that must be started for it.
    Object[][] routes = {
      {50001, FullscreenActivity.class}, {50002, ModalActivity.class},
      {50003, GalveraVideoPlayerActivity.class}, {50004, GalveraVideoEditorActivity.class}};
    // Each code gets a fresh GalveraCore, while the same Bundle with path and sessionId is reused.
    // Idling the main looper for 10 ms lets queued main-thread work run before the started intent
    // is read. getNextStartedActivity removes that intent, so each pass sees only its own start.
    for (Object[] route : routes) {
      new GalveraCore().listener.onActivityResult((Integer) route[0], null, data);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Intent started = shadowOf(host).getNextStartedActivity();
      assertEquals(((Class<?>) route[1]).getName(), started.getComponent().getClassName());
    }
  }
}
