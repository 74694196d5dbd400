/*
 * Callers pick a path and a listener. request() builds the method, URL and bearer header through
 * createRequest, wraps any body for progress reporting, and execute() runs it on a pool thread
 * with a fresh DefaultHttpClient. parse() turns the response into the type the listener's
 * interface implies, and deliver() posts success or failure to the main looper, so listener code
 * never runs on the worker. Each request owns its client and shuts its connection manager down
 * afterwards, so requests share nothing but the pool.
 */
package com.galvera.Galvera.communication;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's REST client. Requests run on worker threads; paths are resolved against the API URL
 * and the signed-in account's token is sent. The body is parsed for the listener's type
 * (JSONObject, JSONArray, String, InputStream or the raw HttpResponse) and the result is delivered
 * on the main thread.
 */
public final class ApiClient {

	public enum HttpMethod {
		GET, POST, PUT
	}

	/**
	 * Cached pool: threads are created as needed and reused when idle, so concurrent requests
	 * never queue behind each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private ApiClient() {
	}

	/** Absolute URLs pass through; paths are appended to the API URL. */
	public static String getUrl(String path) {
		// Only these two prefixes count as absolute, and they are matched case-sensitively.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return buildUrl(Config.getString("kGalveraAPIURLKey"), path);
	}

	public static String buildUrl(String base, String path) {
		// Joins with one slash: a base ending in v1/ with path me gives v1/me, and a base v1 with
		// path /me also gives v1/me.
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return path.startsWith("/") ? base + path : base + "/" + path;
	}

	/** Appends the parameters (null values left out) as an encoded query string. */
	public static String buildUrl(String base, Map<String, String> query) {
		StringBuilder url = new StringBuilder(base);
		// Continues an existing query, so a base already containing '?' gets '&' before the first
		// new parameter.
		char separator = base.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : query.entrySet()) {
			// Null values are skipped without advancing the separator, so {a=1, b=null, c=2} on a
			// base without '?' yields ?a=1&c=2 in map order.
			if (entry.getValue() != null) {
				// Uri.encode escapes reserved characters in both key and value, so a value such as
				// x&y cannot split into two parameters.
				url.append(separator).append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
				separator = '&';
			}
		}
		return url.toString();
	}

	public static HttpUriRequest createRequest(HttpMethod method, String path) {
		String url = getUrl(path);
		// Any method other than POST and PUT, a null method included, becomes GET.
		HttpRequestBase request = method == HttpMethod.POST ? new HttpPost(url)
				: method == HttpMethod.PUT ? new HttpPut(url) : new HttpGet(url);
		// The token is read at request time, so a request created while logged out goes without
		// Authorization.
		if (AccountManager.isLoggedIn()) {
			request.setHeader("Authorization", "Bearer " + AccountManager.getAccount().accessToken);
		}
		return request;
	}

	/** Sends the JSON object (if any) as an application/json body. */
	public static void request(HttpMethod method, String path, JSONObject body, ResultListener<?> listener) {
		ByteArrayEntity entity = null;
		if (body != null) {
			// Encoded as UTF-8 bytes explicitly, matching the charset declared in the content
			// type.
			entity = new ByteArrayEntity(body.toString().getBytes(Charset.forName("UTF-8")));
			entity.setContentType("application/json; charset=UTF-8");
		}
		request(method, path, entity, listener);
	}

	/** The entity may be null; its upload progress reaches listener.onProgress. */
	public static void request(HttpMethod method, String path, HttpEntity entity, ResultListener<?> listener) {
		HttpUriRequest request = createRequest(method, path);
		// Only POST and PUT enclose an entity; for GET the entity is not attached.
		if (entity != null && request instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) request).setEntity(new ProgressHttpEntity(entity, listener));
		}
		execute(request, listener);
	}

	public static void execute(final HttpUriRequest request, final ResultListener<?> listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Exception error = null;
				// One client per request; the finally block shuts down its connection manager even
				// when execute or parse throws.
				HttpClient client = new DefaultHttpClient();
				try {
					// Parsing runs on the worker before the client is shut down, while the
					// response can still be read.
					result = parse(request, client.execute(request), listener);
				} catch (Exception e) {
					GalveraLog.warning(request.getMethod() + " " + request.getURI() + " failed: " + e);
					// Any exception (network, status check or malformed JSON) is logged and
					// becomes the error delivered to the listener, and result stays null.
					error = e;
				} finally {
					client.getConnectionManager().shutdown();
				}
				// Reached on both success and failure, after the client has been shut down.
				deliver(listener, result, error);
			}
		});
	}

	private static Object parse(HttpUriRequest request, HttpResponse response, ResultListener<?> listener)
			throws Exception {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// Buffering copies the body into memory, so it stays readable after the connection
			// manager is shut down and can be read more than once; this is what lets stream and
			// response listeners use it later on the main thread.
			response.setEntity(entity = new BufferedHttpEntity(entity));
		}
		// An HttpResponseListener gets the response as it is, even for error statuses, since the
		// status check comes after this point.
		if (listener instanceof HttpResponseListener) {
			return response;
		}
		int status = response.getStatusLine().getStatusCode();
		// Any status of 300 or above, redirects included, fails with HttpResponseException; for
		// example a 404 becomes an error whose message names the method, the URI and 404.
		if (status >= 300) {
			throw new HttpResponseException(status, request.getMethod() + " " + request.getURI() + " returned " + status);
		}
		if (listener instanceof InputStreamListener) {
			// A response without an entity yields an empty stream rather than null.
			return entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
		}
		// Trimmed so that a body of only whitespace counts as empty.
		String body = readBody(response).trim();
		if (listener instanceof JsonObjectListener) {
			// An empty body gives an empty object or array instead of a parse error; a body of the
			// other JSON kind throws and is delivered as the error.
			return body.length() == 0 ? new JSONObject() : new JSONObject(body);
		}
		if (listener instanceof JsonArrayListener) {
			return body.length() == 0 ? new JSONArray() : new JSONArray(body);
		}
		// Any other listener type receives the body as a String.
		return body;
	}

	@SuppressWarnings("unchecked")
	private static void deliver(final ResultListener<?> listener, final Object result, final Exception error) {
		// With a null listener the request is fire-and-forget; failures are still logged.
		if (listener == null) {
			return;
		}
		// Creates a new Handler on the main looper for each delivery, so the callback runs on the
		// UI thread after the worker has finished.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else {
					((ResultListener<Object>) listener).onSuccess(result);
				}
			}
		});
	}

	public static String readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// Without an entity the body reads as an empty string; UTF-8 is used only when the
		// response declares no charset.
		return entity != null ? EntityUtils.toString(entity, "UTF-8") : "";
	}
}
