// Part of the stand-in for the SDK's server (see StubServer): player accounts, JDK only.
//   GET  .../connect/authorize?response_type=code&client_id&redirect_uri   the login page; the player is
//        signed in at once, so it redirects to redirect_uri?code=<a code it issues>
//   POST .../oauth2/access_token  (form: grant_type, code, client_id, client_secret, redirect_uri)
//        a code it issued, used once by the same client and redirect, gives {"access_token"}; else 400
//   GET  .../me/connections  (Authorization: Bearer <token>)   the services connected to that account
//   GET  .../connect/socnet/<network>   the social-login page: its script closes the browser with a
//        token it issues for that network, window.close({...})
//   GET  .../connect/<service>?access_token&redirect_uri   connects the service to that account and
//        redirects to redirect_uri?service=<service>, or ?error=invalid_token
package com.galvera.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class Accounts {
	static final String CLIENT_ID = "example-game";
	static final String CLIENT_SECRET = "example-game-secret";

	/** Issued codes not yet used: code -> redirect_uri. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Issued tokens -> the account's connections. */
	private final Map<String, List<Object>> tokens = new ConcurrentHashMap<String, List<Object>>();
	private final AtomicInteger issued = new AtomicInteger();

	/** Answers an account request and returns true; false for any other request. */
	boolean handle(HttpExchange ex, String method, String path, byte[] body) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String[] parts = path.split("/");
		String last = parts[parts.length - 1];
		boolean connect = parts.length > 2 && parts[parts.length - 2].equals("connect");
		if (method.equals("GET") && connect && last.equals("authorize")) {
			if (!CLIENT_ID.equals(q.get("client_id")) || !"code".equals(q.get("response_type")) || q.get("redirect_uri") == null) {
				send(ex, 400, "text/html", "<html><body>unknown client or request</body></html>");
			} else {
				String code = "code-" + issued.incrementAndGet();
				codes.put(code, q.get("redirect_uri"));
				redirect(ex, q.get("redirect_uri"), "code=" + code);
			}
		} else if (method.equals("POST") && path.endsWith("/oauth2/access_token")) {
			Map<String, String> f = params(new String(body, "UTF-8"));
			String redirect = f.get("code") != null ? codes.remove(f.get("code")) : null;
			if (redirect == null || !redirect.equals(f.get("redirect_uri")) || !"authorization_code".equals(f.get("grant_type"))
					|| !CLIENT_ID.equals(f.get("client_id")) || !CLIENT_SECRET.equals(f.get("client_secret"))) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			} else {
				String token = "token-" + issued.incrementAndGet();
				tokens.put(token, new CopyOnWriteArrayList<Object>());
				send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
			}
		} else if (method.equals("GET") && path.endsWith("/me/connections")) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			List<Object> connections = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
			send(ex, connections != null ? 200 : 401, "application/json",
					connections != null ? Json.write(connections) : "{\"error\":\"invalid_token\"}");
		} else if (method.equals("GET") && parts.length > 3 && parts[parts.length - 2].equals("socnet")) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("type", last);
			result.put("access_token", last + "-token-" + issued.incrementAndGet());
			result.put("expires_at", System.currentTimeMillis() + 3600000L);
			send(ex, 200, "text/html", "<html><body><script>window.close(" + Json.write(result) + ");</script></body></html>");
		} else if (method.equals("GET") && connect && q.get("redirect_uri") != null) {
			List<Object> connections = q.get("access_token") != null ? tokens.get(q.get("access_token")) : null;
			if (connections == null) {
				redirect(ex, q.get("redirect_uri"), "error=invalid_token");
				return true;
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("service", last);
			if (!connections.contains(c)) connections.add(c);
			redirect(ex, q.get("redirect_uri"), "service=" + last);
		} else {
			return false;
		}
		return true;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String part : query == null ? new String[0] : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static void redirect(HttpExchange ex, String to, String query) throws IOException {
		ex.getResponseHeaders().set("Location", to + (to.indexOf('?') < 0 ? "?" : "&") + query);
		ex.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] out = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
