/*
 * Checks two rules under Robolectric. PushValidator accepts the set-up only when PushService is
 * declared and the SERVER_KEY system property is non-empty. A PushMessageTask turns one PushEvent
 * into broadcasts through the MessageHub listener, so the message tests install a
 * MessageBroadcastListener first and then read the application's sent broadcasts in order.
 */
package com.tendcloud.tenddata.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import com.gametalkingdata.push.service.PushService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the push job rests on: when the set-up is valid, and how a server message becomes broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void validOnlyWithTheServiceDeclaredAndTheEndpointSet() {
    // The property is process-wide, so each case sets it before checking.
    System.setProperty(PushConnection.SERVER_KEY, "127.0.0.1:5225");
    assertTrue(PushValidator.get(app).valid());
    System.setProperty(PushConnection.SERVER_KEY, "");
    assertFalse(PushValidator.get(app).valid());
    System.setProperty(PushConnection.SERVER_KEY, "127.0.0.1:5225");
    // With the endpoint valid again, removing the service isolates the manifest condition.
    shadowOf(app.getPackageManager()).removeService(new ComponentName(app, PushService.class));
    assertFalse(PushValidator.get(app).valid());
  }

  @Test
  public void messageForAnotherAppWakesItThenIsBroadcastToItWithChannelAndPayload() {
    MessageHub.setListener(new MessageBroadcastListener(PushServiceManager.get(app), app));
    // Runs on the test thread; another app's package gives a wake-up ACTION_NOTIFY broadcast
    // before the message itself.
    new PushMessages.PushMessageTask(app, new PushEvent("baidu", "com.example.other", "hi")).run();
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals(2, sent.size());
    assertEquals(PackageNotifier.ACTION_NOTIFY, sent.get(0).getAction());
    assertEquals("com.example.other", sent.get(0).getPackage());
    Intent message = sent.get(1);
    assertEquals(TalkingDataMessageReceiver.ACTION_MESSAGE, message.getAction());
    assertEquals("com.example.other", message.getPackage());
    assertEquals("baidu", message.getStringExtra(TalkingDataMessageReceiver.EXTRA_CHANNEL));
    assertEquals("hi", message.getStringExtra(TalkingDataMessageReceiver.EXTRA_PAYLOAD));
  }

  @Test
  public void messageWithNoPackageGoesToTheOwnAppOnly() {
    MessageHub.setListener(new MessageBroadcastListener(PushServiceManager.get(app), app));
    // A null package gives one broadcast, to the app's own package, with no wake-up.
    new PushMessages.PushMessageTask(app, new PushEvent("getui", null, "hi")).run();
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals(1, sent.size());
    assertEquals(app.getPackageName(), sent.get(0).getPackage());
  }
}
