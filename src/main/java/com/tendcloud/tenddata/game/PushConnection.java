/*
 * Keeps at most one socket. ping either connects and registers the package and device, or sends a
 * heartbeat, and any failure drops the socket so the next ping tries again. Each connect starts a
 * reader thread that turns payload lines into PushEvents for PushEventLoop and closes its own
 * socket when the stream ends or fails. ping and close are synchronized on the instance, so a
 * stale reader cannot clear a newer socket.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Long-lived link to the push server: one JSON object per line, UTF-8, over TCP.
 * Sent: {"cmd":"register","package","device"} on connect, {"cmd":"ping"} as heartbeat.
 * Received: {"type":channel,"package":target,"payload":text}; lines without payload are ignored.
 */
final class PushConnection {
	// "host:port"; a Java system property of this name overrides the default.
	static final String SERVER_KEY = "kPushServerKey";
	private static final String DEFAULT_SERVER = "push.example:5225";
	/**
	 * Connect timeout in milliseconds, i.e. 15 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private final Context context;
	/**
	 * Null whenever no link is up; ping uses this to choose between connecting and sending a
	 * heartbeat.
	 */
	private Socket socket;
	private Writer out;

	PushConnection(final Context context) {
		this.context = context;
	}

	static String server() {
		return System.getProperty(SERVER_KEY, DEFAULT_SERVER);
	}

	// Sends a heartbeat; connects (again) when the link is down.
	synchronized void ping() {
		try {
			if (socket == null) {
				connect();
			} else {
				send(new JSONObject().put("cmd", "ping"));
			}
		} catch (Exception e) {
			LogFlusher.log("push connection failed: " + e);
			close(socket);
		}
		// Flushes after every ping, so connection records reach the log at heartbeat pace.
		LogFlusher.flush();
	}

	private void connect() throws IOException, JSONException {
		final String server = server();
		// The port is the text after the last colon, so a value ending in ":443" connects to port
		// 443. With no colon, lastIndexOf gives -1 and substring throws, which ping logs as a
		// failed connection.
		final int colon = server.lastIndexOf(':');
		final Socket s = new Socket();
		// Stored before connecting, so that ping's catch block can close a socket whose connect
		// failed.
		socket = s;
		s.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))), CONNECT_TIMEOUT);
		out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
		// Registration is the first line on every new link and carries this app's package name and
		// the device's Android ID.
		send(new JSONObject().put("cmd", "register").put("package", context.getPackageName())
				.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		// The reader keeps its own socket reference, so its later close(s) is ignored once a newer
		// socket has replaced it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(s, in);
			}
		}, "push-reader").start();
		LogFlusher.log("push connected to " + server);
	}

	private void send(final JSONObject line) throws IOException {
		out.write(line.toString() + "\n");
		out.flush();
	}

	private void read(final Socket s, final BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				try {
					final JSONObject o = new JSONObject(line);
					if (o.has("payload")) {
						// A missing type gives an empty string, while a missing or JSON-null
						// package becomes Java null because isNull covers both cases.
						PushEventLoop.add(new PushEvent(o.optString("type"), o.isNull("package") ? null : o.optString("package"), o.optString("payload")));
					}
				} catch (JSONException e) {
					// A malformed line is logged and skipped, and reading continues.
					LogFlusher.log("bad push line: " + line);
				}
			}
		} catch (IOException e) {
			LogFlusher.log("push connection lost: " + e);
		}
		// Reached on end of stream or on an I/O error.
		close(s);
	}

	// Drops the link if it is still the current one; the next ping reconnects.
	private synchronized void close(final Socket s) {
		// A reader that finishes after a reconnect passes its old socket, which no longer matches,
		// so the new link survives.
		if (s == null || s != socket) {
			return;
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		socket = null;
		out = null;
	}
}
