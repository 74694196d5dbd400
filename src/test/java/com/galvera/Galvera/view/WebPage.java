/*
 * Replaces Robolectric's WebView shadow so tests can act as the page. addJavascriptInterface keeps
 * each registered object by its class for bridge and trigger. evaluateJavascript adds every script
 * to the shared static list that event and awaitEvent scan. load, navigate and redirect fetch the
 * last loaded URL over HTTP and call the web view client's callbacks in WebView's order. All
 * waiting goes through idle, which runs ExampleHost.play.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.GalveraWebAppBridge;
import com.galvera.Galvera.Galvera;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the web page's part for tests (registered in robolectric.properties). Robolectric's
 * WebView runs no script, so the page's script is played by calling the objects the SDK registers
 * on the web view, found by their class, and what the SDK sends to the page is read from the
 * scripts it evaluates.
 */
@Implements(WebView.class)
public class WebPage extends ShadowWebView {
  /** Every script any web view evaluated, in order. */
  public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Group 1 is the event name and group 2 its data. (?s) lets the data span lines, and the greedy
   * group runs up to the last closing parenthesis.
   */
  private static final Pattern EVENT = Pattern.compile("(?s)window\\.webview_events\\.process\\(\"([^\"]*)\", (.*)\\)");

  /**
   * The real WebView this shadow stands behind, passed to the client's callbacks.
   */
  @RealObject WebView view;
  /**
   * Keyed by exact class: a second object of the same class replaces the first, and a lookup by
   * superclass or interface finds nothing.
   */
  private final Map<Class<?>, Object> bridges = new HashMap<Class<?>, Object>();

  @Implementation
  @Override
  protected void addJavascriptInterface(Object object, String name) {
    super.addJavascriptInterface(object, name);
    bridges.put(object.getClass(), object);
  }

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    // Every script is recorded, whatever its callback, so events can be read back later.
    scripts.add(script);
    super.evaluateJavascript(script, callback);
  }

  /** The page in the current SDK activity's web view. */
  public static WebPage current() {
    return of(GalveraActivityTracker.getCurrentActivity());
  }

  public static WebPage of(Activity activity) {
    // Takes the first GalveraWebView found depth-first from the decor view, so the activity must
    // show one.
    return (WebPage) Shadow.extract(find(activity.getWindow().getDecorView(), GalveraWebView.class));
  }

  /** The host opens the sharing modal over its game, and the page in it loads. */
  public static WebPage openSharingModal(ExampleGameActivity game) {
    Galvera.showGalveraSharingModal();
    ExampleHost.await(game.events, "onGalveraShown", 10000);
    WebPage page = current();
    page.load();
    return page;
  }

  /** The first view of the given type in the tree. */
  public static <T extends View> T find(View root, Class<T> type) {
    // Pre-order search: the root is tested before its children, and children are visited in index
    // order.
    if (type.isInstance(root)) return type.cast(root);
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  public GalveraWebView view() {
    return (GalveraWebView) view;
  }

  /** The object registered on this web view whose class is type. */
  public <T> T bridge(Class<T> type) {
    // Returns null when no object of exactly this class has been registered.
    return type.cast(bridges.get(type));
  }

  /** The page's script calls the web-app bridge's trigger(event, json). */
  public boolean trigger(String event, String json) {
    boolean handled = bridge(GalveraWebAppBridge.class).trigger(event, json);
    // The 50 ms idle lets work the SDK posted run before the caller checks its effects.
    idle(50);
    return handled;
  }

  /**
   * The browser fetches the last loaded URL and tells the web view client, as WebView would:
   * started, then finished, or an error when the server does not answer 200. Returns the status.
   */
  public int load() {
    String url = getLastLoadedUrl();
    WebViewClient client = getWebViewClient();
    // The order is always started, then error only when the status is not 200, then finished. For
    // example, 503 gives an error "status 503", and a connection failure gives -1.
    client.onPageStarted(view, url, null);
    int status;
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      status = c.getResponseCode();
      c.disconnect();
    } catch (IOException e) {
      status = -1;
    }
    if (status != 200) client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "status " + status, url);
    client.onPageFinished(view, url);
    // The 200 ms idle lets the SDK react to the finished page before the status is returned.
    idle(200);
    return status;
  }

  /**
   * The page goes to url (a link, a form or a server redirect): WebView first offers it to the web
   * view client; if the client does not take it, the page loads it. Returns whether it was taken.
   */
  public boolean navigate(String url) {
    // When the client takes the URL, the web view neither loads nor fetches it.
    boolean taken = getWebViewClient().shouldOverrideUrlLoading(view, url);
    if (!taken) {
      loadUrl(url);
      load();
    }
    idle(200);
    return taken;
  }

  /** The browser starts the last loaded URL; when the server redirects, the page navigates on. Returns where to, or null. */
  public String redirect() throws IOException {
    String url = getLastLoadedUrl();
    getWebViewClient().onPageStarted(view, url, null);
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Redirects are not followed, so the 3xx status and its Location are visible. For example, 302
    // / 100 == 3, so the page navigates to Location exactly as the header gives it.
    c.setInstanceFollowRedirects(false);
    String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
    c.disconnect();
    if (location != null) navigate(location);
    return location;
  }

  /** The HTML the server answers at the last loaded URL. */
  public String fetch() throws IOException {
    try (java.util.Scanner s = new java.util.Scanner(new URL(getLastLoadedUrl()).openStream(), "UTF-8")) {
      // The \A delimiter makes the whole stream a single token; an empty body makes next throw
      // NoSuchElementException.
      return s.useDelimiter("\\A").next();
    }
  }

  /** The data of the last event sent to the page under this name since from, or null. */
  public static String event(String name, int from) {
    String found = null;
    // SDK threads may add scripts while this scans, and iterating a subList is not atomic, so the
    // loop holds the list's lock.
    synchronized (scripts) {
      for (String script : scripts.subList(from, scripts.size())) {
        Matcher m = EVENT.matcher(script);
        // Later matches overwrite earlier ones, so the last event of this name wins.
        if (m.find() && m.group(1).equals(name)) found = m.group(2);
      }
    }
    return found;
  }

  /** Runs the main looper until an event of this name reaches the page after index from. */
  public static String awaitEvent(String name, int from, long timeoutMillis) {
    // Each round idles 16 ms and scans again; after the timeout it throws an AssertionError naming
    // the event.
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end) {
      idle(16);
      String data = event(name, from);
      if (data != null) return data;
    }
    throw new AssertionError("no event " + name + " within " + timeoutMillis + " ms");
  }

  /** Lets the SDK and the system run for the given time. */
  public static void idle(long millis) {
    ExampleHost.play(millis);
  }
}
