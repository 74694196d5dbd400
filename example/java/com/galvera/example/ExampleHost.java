package com.galvera.example;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;

import com.galvera.stubs.server.StubServer;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * What the Android host does for the example under Robolectric: the device's encoders, the
 * stand-in server, the game's activity and the passing of time on the main thread.
 */
public final class ExampleHost
{
  public static final int FRAME_BYTES = 320 * 240 * 3 / 2;

  private ExampleHost()
  {}

  /** Registers an AVC and an AAC encoder with Robolectric's MediaCodec shadows, as a device has them. */
  public static void registerEncoders()
  {
    addEncoder("OMX.example.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC,
        new int[] { CodecCapabilities.COLOR_FormatYUV420Planar, CodecCapabilities.COLOR_FormatYUV420SemiPlanar });
    addEncoder("OMX.example.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, new int[0]);
  }

  private static void addEncoder(String name, String mime, int[] colorFormats)
  {
    MediaFormat format = new MediaFormat();
    format.setString(MediaFormat.KEY_MIME, mime);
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
    server.start();
    server.pointSdkHere();
    return server;
  }

  /** The device's display gives a vsync every 16 ms as the clock advances; then the game starts. */
  public static ExampleGameActivity startGame()
  {
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
  }

  /** Starts the game and waits until the SDK is ready to record. */
  public static ExampleGameActivity startReadyGame()
  {
    ExampleGameActivity game = startGame();
    await(game.events, "onGalveraReadyForRecording(1)", 20000);
    return game;
  }

  /** Lets the game run (main looper and frame clock) for the given time. */
  public static void play(long millis)
  {
    for (long t = 0; t < millis; t += 16)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      sleep(2);
    }
  }

  /** Runs the main looper until an event starting with prefix arrives; returns it. */
  public static String await(List<String> events, String prefix, long timeoutMillis)
  {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end)
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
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
    throw new AssertionError("no " + prefix + " within " + timeoutMillis + " ms; got " + events);
  }

  private static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }
}
