// Stand-in for the SDK's server, on 127.0.0.1, JDK only (com.sun.net.httpserver).
// Serves, under any base path:
//   POST .../android/settings           device report in, settings computed from it out
//   POST .../sessions                   creates an upload session, answers {"id", "video": {...}}
//   PUT  .../sessions/<id>/files?identifier=<name>   receives a clip file (Content-Range resume, 308);
//                                       a test may have these read slowly, or the next one cut off
//   GET  .../images/<w>x<h>/<rrggbb>.png  a PNG of that size and colour, drawn on request
//   GET  .../videos/<id>/<quality>.mp4    a known video's stream (addVideo makes videos known)
//   GET  .../search?type=video&custom=suggested_videos&id=<id>&limit=<n>  known videos but that one, same game first
//   POST .../view                         a video's view report, kept in views
//   POST .../events, .../abtest/...      analytics events and A/B tests (see Analytics)
//   login, token, /me/connections, connect and social-login pages   see Accounts
//   GET  any other path                   the web UI's page for that path (HTML), status pageStatus
// Point the SDK here with the System properties of its URL keys (pointSdkHere).
package com.galvera.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer implements HttpHandler {
	/** Colour formats the SDK's encoder code accepts (planar, semi-planar, YCrYCb, packed semi-planar, TI, surface, QCOM). */
	private static final List<Long> USABLE_COLOR_FORMATS = Arrays.asList(19L, 21L, 25L, 39L, 0x7f000100L, 0x7f000789L, 0x7fa30c00L);
	private static final Pattern FILES = Pattern.compile(".*/sessions/([^/]+)/files");
	private static final Pattern IMAGE = Pattern.compile(".*/images/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");
	private static final Pattern STREAM = Pattern.compile(".*/videos/(\\d+)/\\w+\\.mp4");

	/** A test sets this false to make the settings answer disable recording. */
	public volatile boolean recordingAllowed = true;
	/** The status the web UI's pages answer with; a test sets another to have them fail. */
	public volatile int pageStatus = 200;
	/** The last device report posted to the settings endpoint. */
	public volatile Map<String, Object> lastDeviceReport;
	/** "METHOD path" of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Upload sessions by id: the posted body. */
	public final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
	/** Analytics events received and the A/B tests. */
	public final Analytics analytics = new Analytics();
	/** The Content-Range of every file upload ("none" without one), in order. */
	public final List<String> contentRanges = Collections.synchronizedList(new ArrayList<String>());
	/** How fast file uploads are read, in bytes per second; 0 as fast as they come. */
	public volatile long uploadBytesPerSecond = 0;
	/** A test sets this to have the next file upload keep that many bytes and drop the connection unanswered. */
	public volatile long interruptAt = -1;
	private final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<String, ByteArrayOutputStream>();
	/** Videos the server knows, in the order they were added (id = index + 1), as the API gives them. */
	public final List<Map<String, Object>> videos = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private final List<byte[]> streams = Collections.synchronizedList(new ArrayList<byte[]>());
	/** The bodies of the view reports received, in order. */
	public final List<String> views = Collections.synchronizedList(new ArrayList<String>());
	private final Accounts accounts = new Accounts();

	private final int port;
	private HttpServer server;
	private ExecutorService executor;
	private String baseUrl;

	public StubServer() { this(0); }

	/** port 0 picks a free one */
	public StubServer(int port) { this.port = port; }

	public synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", this);
			executor = Executors.newCachedThreadPool();
			server.setExecutor(executor);
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		return baseUrl;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Points the SDK's URL keys at this server (start() first). */
	public void pointSdkHere() {
		System.setProperty("kGalveraAPIURLKey", baseUrl);
		System.setProperty("kGalveraAppAPIURLKey", baseUrl + "app/");
		System.setProperty("kGalveraAccessTokenURLKey", baseUrl + "oauth2/access_token");
		System.setProperty("kGalveraAuthURLKey", baseUrl + "connect/authorize");
		System.setProperty("kGalveraBaseWebUrlKey", baseUrl.substring(0, baseUrl.length() - 1));
		System.setProperty("kGalveraSocnetURLKey", baseUrl + "connect/socnet");
		System.setProperty("kGalveraRedirectURIKey", baseUrl + "oauth2/callback");
		System.setProperty("kGalveraClientIdKey", Accounts.CLIENT_ID);
		System.setProperty("kGalveraClientSecretKey", Accounts.CLIENT_SECRET);
	}

	/** Bytes received so far for a session's file, or null. */
	public byte[] received(String sessionId, String identifier) {
		ByteArrayOutputStream b = files.get(sessionId + "/" + identifier);
		return b == null ? null : b.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			// a base URL ending in "/" plus a path starting with "/" gives "//x/..", which parses as authority "x"
			String auth = ex.getRequestURI().getRawAuthority();
			String path = ((auth != null ? "/" + auth : "") + ex.getRequestURI().getPath()).replaceAll("/+", "/");
			requests.add(method + " " + path);
			long cut = method.equals("PUT") && FILES.matcher(path).matches() ? readUploadSlowly(ex) : -1;
			byte[] body = readAll(ex.getRequestBody());
			Matcher m = FILES.matcher(path);
			if (method.equals("POST") && path.endsWith("/android/settings")) {
				settings(ex, body);
			} else if (method.equals("POST") && path.endsWith("/sessions")) {
				createSession(ex, body);
			} else if (cut >= 0 && m.matches()) {
				ByteArrayOutputStream kept = new ByteArrayOutputStream();
				kept.write(body, 0, body.length);
				files.put(m.group(1) + "/" + query(ex, "identifier"), kept);
			} else if (method.equals("PUT") && m.matches()) {
				putFile(ex, m.group(1), query(ex, "identifier"), body);
			} else if (method.equals("GET") && IMAGE.matcher(path).matches()) {
				image(ex, IMAGE.matcher(path));
			} else if (method.equals("GET") && STREAM.matcher(path).matches()) {
				stream(ex, STREAM.matcher(path));
			} else if (method.equals("GET") && path.endsWith("/search") && "suggested_videos".equals(query(ex, "custom"))) {
				suggested(ex, Integer.parseInt(query(ex, "id")), Integer.parseInt(query(ex, "limit")));
			} else if (method.equals("POST") && path.endsWith("/view")) {
				views.add(new String(body, "UTF-8"));
				send(ex, 200, Json.parse(new String(body, "UTF-8")));
			} else if (method.equals("POST") && path.endsWith("/events")) {
				send(ex, analytics.status, analytics.receive(path, new String(body, "UTF-8")));
			} else if (method.equals("GET") && path.endsWith("/abtest/tests")) {
				send(ex, 200, analytics.tests(query(ex, "identity")));
			} else if (method.equals("POST") && path.contains("/abtest/tests/")) {
				send(ex, 200, analytics.post(path, new String(body, "UTF-8")));
			} else if (accounts.handle(ex, method, path, body)) {
				// answered
			} else if (method.equals("GET")) {
				sendBytes(ex, pageStatus, "text/html; charset=utf-8",
						("<!DOCTYPE html><html><head><title>" + path + "</title></head><body></body></html>").getBytes("UTF-8"));
			} else {
				send(ex, 404, error("no such endpoint: " + method + " " + path));
			}
		} catch (RuntimeException e) {
			send(ex, 400, error(String.valueOf(e.getMessage())));
		} finally {
			ex.close();
		}
	}

	// Settings: recording is enabled when the device (API 18+, for MediaMuxer) reports an AVC
	// encoder with a usable colour format or an MPEG-4 encoder, plus an AAC encoder.
	@SuppressWarnings("unchecked")
	private void settings(HttpExchange ex, byte[] body) throws IOException {
		Map<String, Object> report = (Map<String, Object>) Json.parse(new String(body, "UTF-8"));
		lastDeviceReport = report;
		Map<String, Object> video = null;
		for (Object o : list(report.get("encoder-avc"))) {
			Map<String, Object> e = (Map<String, Object>) o;
			for (Object f : list(e.get("color-formats"))) {
				if (video == null && USABLE_COLOR_FORMATS.contains(f)) video = e;
			}
		}
		if (video == null && !list(report.get("encoder-mpeg4")).isEmpty()) {
			video = (Map<String, Object>) list(report.get("encoder-mpeg4")).get(0);
		}
		Map<String, Object> audio = list(report.get("encoder-aac")).isEmpty() ? null
				: (Map<String, Object>) list(report.get("encoder-aac")).get(0);
		Object sdk = report.get("ro.build.version.sdk");
		int sdkInt = sdk instanceof Number ? ((Number) sdk).intValue() : 0;

		List<String> debug = new ArrayList<String>();
		if (!recordingAllowed) debug.add("recording disabled by the server");
		if (sdkInt < 18) debug.add("API " + sdkInt + " has no MediaMuxer");
		if (video == null) debug.add("no usable video encoder reported");
		if (audio == null) debug.add("no AAC encoder reported");
		boolean enabled = debug.isEmpty();
		if (enabled) debug.add("recording enabled: video " + video.get("name") + ", audio " + audio.get("name"));

		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("recording-enabled", enabled);
		out.put("build", toLong(report.get("build")));
		if (report.get("ro.build.version.release") != null) out.put("ro.build.version.release", report.get("ro.build.version.release"));
		if (video != null) out.put("encoder-video-hint", hint(video));
		if (audio != null) out.put("encoder-audio-hint", hint(audio));
		StringBuilder d = new StringBuilder();
		for (String line : debug) d.append(d.length() > 0 ? "\n" : "").append(line);
		out.put("debug", d.toString());
		send(ex, 200, out);
	}

	private static Map<String, Object> hint(Map<String, Object> encoder) {
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("mime-type", encoder.get("mime-type"));
		h.put("name", encoder.get("name"));
		return h;
	}

	@SuppressWarnings("unchecked")
	private void createSession(HttpExchange ex, byte[] body) throws IOException {
		Map<String, Object> s = (Map<String, Object>) Json.parse(new String(body, "UTF-8"));
		Object id = s.get("id");
		if (id == null) {
			send(ex, 400, error("session id missing"));
			return;
		}
		sessions.put(String.valueOf(id), s);
		Map<String, Object> video = new LinkedHashMap<String, Object>();
		video.put("id", "video-" + id);
		video.put("session_id", String.valueOf(id));
		video.put("status", "uploading");
		video.put("files", s.containsKey("files") ? s.get("files") : new ArrayList<Object>());
		video.put("url", baseUrl + "videos/video-" + id);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", String.valueOf(id));
		out.put("video", video);
		send(ex, 200, out);
	}

	// Without Content-Range the body is the whole file. "bytes */N" asks how much is stored;
	// "bytes a-b/N" continues at a. An incomplete file answers 308 with Range "bytes=0-<last>".
	private void putFile(HttpExchange ex, String id, String identifier, byte[] body) throws IOException {
		if (!sessions.containsKey(id)) {
			send(ex, 404, error("unknown session " + id));
			return;
		}
		if (identifier == null) {
			send(ex, 400, error("identifier missing"));
			return;
		}
		String key = id + "/" + identifier;
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		long total = body.length;
		synchronized (files) {
			ByteArrayOutputStream stored = files.get(key);
			if (range == null) {
				stored = new ByteArrayOutputStream();
				stored.write(body, 0, body.length);
			} else {
				Matcher r = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\d+)").matcher(range.trim());
				if (!r.matches()) {
					send(ex, 400, error("bad Content-Range " + range));
					return;
				}
				total = Long.parseLong(r.group(4));
				if (stored == null) stored = new ByteArrayOutputStream();
				if (r.group(2) != null) {
					int from = (int) Math.min(Long.parseLong(r.group(2)), stored.size());
					byte[] kept = Arrays.copyOf(stored.toByteArray(), from);
					stored = new ByteArrayOutputStream();
					stored.write(kept, 0, kept.length);
					stored.write(body, 0, body.length);
				}
			}
			files.put(key, stored);
			long size = stored.size();
			if (size < total) {
				if (size > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (size - 1));
				send(ex, 308, null);
				return;
			}
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("session_id", id);
			out.put("identifier", identifier);
			out.put("size", size);
			out.put("url", baseUrl + "files/" + key);
			send(ex, 200, out);
		}
	}

	// Notes the upload's Content-Range and has its body read at uploadBytesPerSecond, ending at
	// interruptAt when that is set; returns that cut (-1: none)
	private long readUploadSlowly(HttpExchange ex) {
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		contentRanges.add(range == null ? "none" : range);
		final long cut = interruptAt, rate = uploadBytesPerSecond, start = System.currentTimeMillis();
		interruptAt = -1;
		ex.setStreams(new java.io.FilterInputStream(ex.getRequestBody()) {
			private long read;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = cut >= 0 && read >= cut ? -1 : super.read(b, off, (int) (cut >= 0 ? Math.min(len, cut - read) : len));
				read += Math.max(n, 0);
				try {
					while (rate > 0 && System.currentTimeMillis() < start + read * 1000 / rate) Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return n;
			}
		}, null);
		return cut;
	}

	private static void image(HttpExchange ex, Matcher m) throws IOException {
		m.matches();
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Integer.parseInt(m.group(1)),
				Integer.parseInt(m.group(2)), java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(Integer.parseInt(m.group(3), 16)));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		sendBytes(ex, 200, "image/png", png.toByteArray());
	}

	/**
	 * Makes a video known: its stream at every quality, thumbnails and the uploader's avatar as
	 * generated images in a colour of its own. Returns its JSON as the API gives it.
	 */
	public String addVideo(String title, int userId, int gameId, byte[] stream) {
		synchronized (videos) {
			int id = videos.size() + 1;
			String colour = String.format("%06x", (id * 0x5a3c91) & 0xffffff);
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("id", userId);
			user.put("username", "player" + userId);
			user.put("avatar_url", baseUrl + "images/64x64/" + colour + ".png");
			Map<String, Object> urls = new LinkedHashMap<String, Object>();
			Map<String, Object> thumbnails = new LinkedHashMap<String, Object>();
			for (String quality : new String[] { "low", "medium", "high" }) {
				urls.put(quality, baseUrl + "videos/" + id + "/" + quality + ".mp4");
			}
			String[] sizes = { "small", "160x90", "medium", "320x180", "large", "640x360" };
			for (int i = 0; i < sizes.length; i += 2) {
				thumbnails.put(sizes[i], sizes[i + 1] + "/" + colour + ".png");
			}
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("id", id);
			v.put("title", title);
			v.put("status", "ready");
			v.put("user_id", userId);
			v.put("user", user);
			v.put("game_id", gameId);
			v.put("urls", urls);
			v.put("fallback_url", baseUrl + "videos/" + id + "/fallback.mp4");
			v.put("thumbnail_base_url", baseUrl + "images/");
			v.put("thumbnail_urls", thumbnails);
			videos.add(v);
			streams.add(stream);
			return Json.write(v);
		}
	}

	private void stream(HttpExchange ex, Matcher m) throws IOException {
		m.matches();
		int id = Integer.parseInt(m.group(1));
		if (id < 1 || id > streams.size()) {
			send(ex, 404, error("unknown video " + id));
		} else {
			sendBytes(ex, 200, "video/mp4", streams.get(id - 1));
		}
	}

	// Suggestions for a video: the other videos of its game first, then the rest, up to limit.
	private void suggested(HttpExchange ex, int id, int limit) throws IOException {
		List<Map<String, Object>> sameGame = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
		synchronized (videos) {
			Object game = id >= 1 && id <= videos.size() ? videos.get(id - 1).get("game_id") : null;
			for (Map<String, Object> v : videos) {
				if (!v.get("id").equals(id)) (v.get("game_id").equals(game) ? sameGame : others).add(v);
			}
		}
		sameGame.addAll(others);
		send(ex, 200, new ArrayList<Object>(sameGame.subList(0, Math.min(limit, sameGame.size()))));
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", message);
		return m;
	}

	private static List<?> list(Object o) {
		return o instanceof List ? (List<?>) o : Collections.emptyList();
	}

	private static Object toLong(Object o) {
		try {
			return o instanceof Number ? o : Long.valueOf(String.valueOf(o));
		} catch (NumberFormatException e) {
			return o;
		}
	}

	private static String query(HttpExchange ex, String name) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) return null;
		for (String part : q.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).equals(name)) return java.net.URLDecoder.decode(part.substring(eq + 1), "UTF-8");
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int status, Object json) throws IOException {
		sendBytes(ex, status, "application/json; charset=utf-8", json == null ? new byte[0] : Json.write(json).getBytes("UTF-8"));
	}

	private static void sendBytes(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Runs the server alone: java com.galvera.stubs.server.StubServer [port] */
	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.start());
	}
}
