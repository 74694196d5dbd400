package com.galvera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;

import com.galvera.Galvera.Galvera;
import com.galvera.stubs.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What the Android host does for the example under Robolectric: the device's encoders, the
 * stand-in server, the game's activity and the passing of time on the main thread.
 */
public final class ExampleHost
{
  public static final int FRAME_BYTES = 320 * 240 * 3 / 2;
  /** The activity stack, the game at the bottom; each entry above holds how it was started. */
  private static final LinkedList<Object[]> screens = new LinkedList<Object[]>();

  private ExampleHost()
  {}

  /** Registers an AVC and an AAC encoder with Robolectric's MediaCodec shadows, as a device has them. */
  public static void registerEncoders()
  {
    addEncoder("OMX.example.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC,
        new int[] { CodecCapabilities.COLOR_FormatYUV420Planar, CodecCapabilities.COLOR_FormatYUV420SemiPlanar });
    // AAC takes no colour formats, so an empty array is passed.
    addEncoder("OMX.example.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, new int[0]);
  }

  private static void addEncoder(String name, String mime, int[] colorFormats)
  {
    MediaFormat format = new MediaFormat();
    format.setString(MediaFormat.KEY_MIME, mime);
    // Listing the codec lets code that searches MediaCodecList for an encoder of this MIME type
    // find it by name.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
            .setIsEncoder(true).setColorFormats(colorFormats).build()).build());
    // The stand-in "encoder" passes the samples on as they come; codecs are made by name
    ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
  }

  /** Starts the stand-in server and points the SDK's URL keys at it. */
  public static StubServer startServer() throws Exception
  {
    StubServer server = new StubServer();
    // The server is started before pointSdkHere, so it is already listening when the SDK's URL
    // keys are pointed at it.
    server.start();
    server.pointSdkHere();
    return server;
  }

  /** The device's display gives a vsync every 16 ms as the clock advances; then the game starts. */
  public static ExampleGameActivity startGame()
  {
    return startHost(ExampleGameActivity.class);
  }

  /** The device's display gives a vsync every 16 ms as the clock advances; then the host's activity starts. */
  public static <T extends Activity> T startHost(Class<T> type)
  {
    // Pausing the choreographer ties frame callbacks to the looper's fake clock, so each 16 ms
    // idle in play or await yields one frame.
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    ActivityController<T> host = Robolectric.buildActivity(type);
    // The bottom entry has no IntentForResult. That is why runActivities only pops entries while
    // more than one is on the stack.
    screens.add(new Object[] { host, null });
    // setup takes the activity through create, start and resume, so onCreate, and for the game
    // initGalvera, has run when this returns.
    return host.setup().get();
  }

  /**
   * The system's part, as Android does it: starts each activity the top one asked for, and when
   * the top one finishes, hands its result to the one below and resumes that one.
   */
  @SuppressWarnings("unchecked")
  public static void runActivities()
  {
    // There is nothing to do before startHost has put a host on the stack.
    if (screens.isEmpty())
    {
      return;
    }
    ActivityController<Activity> top = (ActivityController<Activity>) screens.getLast()[0];
    // Each call handles at most one transition: it either launches the next activity the top one
    // started, or pops the top one if it is finishing. getNextStartedActivityForResult takes the
    // intent off the shadow's queue, so each intent is launched only once.
    IntentForResult next = shadowOf(top.get()).getNextStartedActivityForResult();
    // Intents without an explicit component are passed over, since only named activity classes can
    // be built.
    if (next != null && next.intent.getComponent() != null)
    {
      try
      {
        Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The top activity is paused before the new one is set up. The new entry keeps its
        // IntentForResult so its result can be routed back later.
        top.pause();
        screens.add(new Object[] { Robolectric.buildActivity(type, next.intent).setup(), next });
      }
      catch (ClassNotFoundException e)
      {
        System.out.println("[system] no activity " + next.intent.getComponent());
      }
    }
    else if (screens.size() > 1 && top.get().isFinishing())
    {
      // Entries are popped only above the bottom one, so finished[1] is always the IntentForResult
      // stored when that activity was launched.
      Object[] finished = screens.removeLast();
      ActivityController<Activity> below = (ActivityController<Activity>) screens.getLast()[0];
      // The finishing activity is paused first. Its result code and intent then go to the activity
      // below, matched through the original request intent, and that activity is resumed. Only
      // after that is the finished one stopped and destroyed.
      top.pause();
      Intent result = shadowOf(top.get()).getResultIntent();
      shadowOf(below.get()).receiveResult(((IntentForResult) finished[1]).intent, shadowOf(top.get()).getResultCode(), result);
      below.resume();
      top.stop().destroy();
    }
  }

  /** The system's part for services: each one started since the last tick is created and started. */
  public static void runServices()
  {
    // Drains every service started since the last call. Each one is created and given a single
    // start command with flags 0 and start id 1, and no reference to it is kept afterwards.
    for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
    {
      try
      {
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
            .create().startCommand(0, 1);
      }
      catch (ClassNotFoundException e)
      {
        System.out.println("[system] no service " + intent.getComponent());
      }
    }
  }

  /** The activity on top of the stack. */
  public static Activity topActivity()
  {
    // getLast throws on an empty list, so calling this before startHost throws.
    return ((ActivityController<?>) screens.getLast()[0]).get();
  }

  /** Starts the game and waits until the SDK is ready to record. */
  public static ExampleGameActivity startReadyGame()
  {
    ExampleGameActivity game = startGame();
    // Only a ready event with argument 1 matches. Any other argument leaves this waiting until the
    // 20 s timeout raises an AssertionError.
    await(game.events, "onGalveraReadyForRecording(1)", 20000);
    return game;
  }

  /** Records the game for the given time and waits until the recording has stopped. */
  public static void record(ExampleGameActivity game, long millis)
  {
    Galvera.startRecording();
    await(game.events, "onGalveraRecordingStarted", 10000);
    // The recording runs for millis of looper time, which play splits into 16 ms steps.
    play(millis);
    Galvera.stopRecording();
    await(game.events, "onGalveraRecordingStopped", 10000);
  }

  /** Lets the game run (main looper and frame clock) for the given time. */
  public static void play(long millis)
  {
    // Time advances in whole 16 ms steps, rounding up. For example, play(1500) runs 94 steps (t =
    // 0, 16, …, 1488), so 1504 ms of looper time pass.
    for (long t = 0; t < millis; t += 16)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      runActivities();
      runServices();
      // The short real sleep gives threads outside the looper time to act between steps, since
      // they run on real time.
      sleep(2);
    }
  }

  /** Runs the main looper until an event starting with prefix arrives; returns it. */
  public static String await(List<String> events, String prefix, long timeoutMillis)
  {
    // The timeout is measured in wall-clock time, not looper time. Each pass still moves the
    // looper on by 16 ms, so how much fake time a wait covers depends on how fast each pass runs.
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      runActivities();
      runServices();
      // The list must be locked while it is iterated. Returning straight after the removal means
      // the iterator is never used again. Because the matched event is removed, waiting again for
      // the same prefix needs a new event, such as the second onGalveraShown in ExampleRun.
      synchronized (events)
      {
        for (String event : events)
        {
          if (event.startsWith(prefix))
          {
            events.remove(event);
            return event;
          }
        }
      }
      sleep(5);
    }
    // The message lists the events still waiting, which shows what arrived instead.
    throw new AssertionError("no " + prefix + " within " + timeoutMillis + " ms; got " + events);
  }

  /** Does the alarm manager's part: fires the push client's heartbeat alarm once it is set; the service runs it. */
  public static void firePushAlarm()
  {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    // Polls real time in 10 ms sleeps, for up to 10 s, until some alarm is scheduled. The looper
    // is not advanced while it waits.
    for (long end = System.currentTimeMillis() + 10000; alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < end; )
    {
      sleep(10);
    }
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    // runServices then builds and starts the service that the fired alarm started.
    runServices();
  }

  /**
   * Runs the main looper until TalkingDataMessageReceiver has shown count push messages; returns, for each
   * message broadcast it got, "channel=.. payload=.. shown=<the text of the notification it posted>".
   */
  public static List<String> awaitPushMessages(int count, long timeoutMillis)
  {
    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    // Stops once at least count notifications have been posted or the timeout has passed. A
    // timeout does not fail; the method just returns fewer entries.
    for (long end = System.currentTimeMillis() + timeoutMillis; shown.size() < count && System.currentTimeMillis() < end; )
    {
      play(16);
    }
    List<String> got = new ArrayList<String>();
    for (Intent intent : shadowOf(app).getBroadcastIntents())
    {
      // Message broadcasts are paired with notifications by position: the n-th broadcast gets the
      // text of the n-th notification. Broadcasts beyond the number of notifications are ignored,
      // so 3 broadcasts and 2 notifications give 2 entries.
      if ("com.tendcloud.tenddata.game.action.MESSAGE".equals(intent.getAction()) && got.size() < shown.size())
      {
        got.add("channel=" + intent.getStringExtra("channel") + " payload=" + intent.getStringExtra("payload") + " shown="
            + shown.getAllNotifications().get(got.size()).extras.getCharSequence(Notification.EXTRA_TEXT));
      }
    }
    return got;
  }

  /** Lets the game run until the condition holds. */
  public static void waitFor(String what, java.util.function.BooleanSupplier condition, long timeoutMillis)
  {
    // The condition is checked before the timeout, so one that already holds returns without
    // running the game. Each failed check moves the game on by one 16 ms step.
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("no " + what + " within " + timeoutMillis + " ms");
      }
      play(16);
    }
  }

  private static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      // The interrupt flag is restored instead of throwing, so an interrupted sleep just ends
      // early and the caller's loop goes on.
      Thread.currentThread().interrupt();
    }
  }
}
