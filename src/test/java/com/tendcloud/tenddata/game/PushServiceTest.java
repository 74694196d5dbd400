/*
 * Runs the push client against a StubPushServer on a local port. pointClientHere must come before
 * the game starts so that the client connects there. send waits for the client to register, and
 * each message must show up as a line with its channel, payload and shown text. firePushAlarm must
 * then bring at least one ping.
 */
package com.tendcloud.tenddata.game;

import static org.junit.Assert.assertEquals;

import com.galvera.example.ExampleHost;
import com.galvera.stubs.push.StubPushServer;
import com.galvera.stubs.server.StubServer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game starts the push client, which connects; two server messages reach the receiver as broadcasts,
 * and the heartbeat alarm makes the client ping the server over its connection.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
  @Test
  public void serverMessagesReachTheReceiverAndTheHeartbeatReachesTheServer() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    StubPushServer push = new StubPushServer();
    push.start();
    push.pointClientHere();
    try {
      ExampleHost.startReadyGame();
      push.send("jpush", null, "first", 10000);
      push.send("nick", "com.galvera.Galvera", "second", 10000);
      assertEquals(Arrays.asList("channel=jpush payload=first shown=first", "channel=nick payload=second shown=second"),
          ExampleHost.awaitPushMessages(2, 10000));
      ExampleHost.firePushAlarm();
      push.awaitHeartbeats(1, 10000);
    } finally {
      push.stop();
      server.stop();
    }
  }
}
