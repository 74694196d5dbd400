// Stand-in for the push server that the push client (com.tendcloud.tenddata.game.PushConnection) keeps
// a link to; on 127.0.0.1, JDK sockets and org.json. Wire format as PushConnection speaks it: one JSON
// object per line, UTF-8, over TCP.
//   from the client: {"cmd":"register","package","device"} on connect, {"cmd":"ping"} as heartbeat
//   to the client:   {"cmd":"pong"} for each heartbeat (a line without payload, which the client skips),
//                    {"type":channel,"package":target,"payload":text} for each message a run sends
// Point the client here with the system property kPushServerKey (pointClientHere).
package com.galvera.stubs.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubPushServer {
	/** Every line received from clients, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** How many heartbeats arrived. */
	public volatile int heartbeats;
	private final List<Writer> clients = new ArrayList<Writer>();
	private ServerSocket server;

	public synchronized void start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						}, "stub-push-client").start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stub-push-accept").start();
	}

	/** Points the push client's endpoint setting at this server (start() first). */
	public void pointClientHere() {
		System.setProperty("kPushServerKey", "127.0.0.1:" + server.getLocalPort());
	}

	public void stop() throws IOException {
		server.close();
	}

	/** Sends one message (pkg may be null) to every registered client, waiting up to timeoutMillis for one. */
	public void send(String channel, String pkg, String payload, long timeoutMillis) throws Exception {
		JSONObject message = new JSONObject().put("type", channel).put("package", pkg).put("payload", payload);
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (clients) {
			while (clients.isEmpty() && System.currentTimeMillis() < end) {
				clients.wait(50);
			}
			if (clients.isEmpty()) {
				throw new IOException("no push client registered within " + timeoutMillis + " ms");
			}
			for (Writer out : clients) {
				write(out, message);
			}
		}
	}

	/** Waits up to timeoutMillis until n heartbeats have arrived. */
	public void awaitHeartbeats(int n, long timeoutMillis) throws Exception {
		for (long end = System.currentTimeMillis() + timeoutMillis; heartbeats < n; Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new IOException("no heartbeat within " + timeoutMillis + " ms");
			}
		}
	}

	private void serve(Socket s) {
		Writer out = null;
		try {
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				received.add(line);
				String cmd = new JSONObject(line).optString("cmd");
				if (cmd.equals("register")) {
					synchronized (clients) {
						clients.add(out);
						clients.notifyAll();
					}
				} else if (cmd.equals("ping")) {
					heartbeats++;
					write(out, new JSONObject().put("cmd", "pong"));
				}
			}
		} catch (IOException | JSONException e) {
			// client gone or not speaking the format: drop it
		}
		synchronized (clients) {
			clients.remove(out);
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static void write(Writer out, JSONObject line) throws IOException {
		synchronized (out) {
			out.write(line.toString() + "\n");
			out.flush();
		}
	}
}
