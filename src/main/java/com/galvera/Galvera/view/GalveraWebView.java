/*
 * A WebView subclass whose setMode call sets up scripting, caching, the background, its own page
 * clients and two script interfaces, so setMode has to run before the view is used. Scripts are
 * posted to the view's queue. The reflected sendMessage method picks EvaluateJsRunnable, and
 * otherwise JavascriptRunnable sends a javascript: string. The inner page client and the listener
 * share the pageLoaded, lastFailedUrl and navigationPending flags. After a SOCIAL page finishes,
 * the listener hears the new URL and later http loads go through the page's own navigate function.
 * A load error turns that routing off again.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ABTests;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.ListenerWebViewClient;
import com.galvera.Galvera.communication.PrefetchCache;
import com.galvera.Galvera.communication.TitleChangeListener;
import com.galvera.Galvera.communication.TitleWebChromeClient;
import com.galvera.Galvera.communication.WebAppEventListener;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.config.ClientSettings;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.util.ColorTheme;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GalveraWebView extends WebView
{
	/**
	 * Reset to false in onPageStarted and set to true at the end of onPageFinished, so the SOCIAL
	 * setup in onPageFinished runs once per page load.
	 */
	private boolean pageLoaded = false;
	/**
	 * Recorded in onReceivedError when a listener is set. onPageFinished does not report a
	 * finished URL that equals it, and a direct loadUrl clears it.
	 */
	private String lastFailedUrl = null;
	private ViewMode mode = null;
	private WebChromeClient chromeClient = null;
	private WebViewClient viewClient = null;
	/**
	 * While true, loadUrl hands http URLs to the loaded page instead of reloading the view. It is
	 * set after a SOCIAL page is reported and cleared by onReceivedError.
	 */
	private boolean navigationPending = false;
	private WebAppEventListener listener = null;
	/**
	 * Listeners stored by evaluateWithCallback under the id that the script receives. The field is
	 * package-visible so that other classes here can look them up.
	 */
	SparseArray<TitleChangeListener> callbacks = new SparseArray<TitleChangeListener>();
	/**
	 * Each call to getAndIncrement yields a distinct id starting at 0, even across threads.
	 */
	private AtomicInteger callbackIds = new AtomicInteger();

	public enum ViewMode
	{
		SOCIAL, AUTH, BROWSER
	}

	/**
	 * Found by reflection in setMode. A non-null sendMessageMethod makes runJavascript use
	 * EvaluateJsRunnable.
	 */
	Object webViewCore;
	Method sendMessageMethod;

	/**
	 * Constructor.
	 */
	public GalveraWebView(final Context context)
	{
		super(context);
	}
	
	public GalveraWebView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public GalveraWebView(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Clients are only created when none are installed, so a second call keeps the existing
	 * clients but still reapplies settings and registers the interfaces again.
	 */
	public final void setMode(ViewMode mode)
	{
		this.mode = mode;
		new StringBuilder("Mode: ").append(this.mode.name());

		// The search starts from the WebView class with this view as the target. If an mProvider
		// field can be read, the core field is looked up on the provider's class and read from the
		// provider.
		Class<?> coreClass = WebView.class;
		Object webViewProvider = this;

		try
		{
			Field field = WebView.class.getDeclaredField("mProvider");
			field.setAccessible(true);

			webViewProvider = field.get(this);

			try
			{
				coreClass = webViewProvider.getClass();
			}
			catch (Throwable t)
			{
				// Provider is null, keep looking in the WebView class
			}
		}
		catch (Throwable t)
		{
			// No provider, look for the core on the view itself
		}

		// Any failure in this block leaves sendMessageMethod null, so scripts fall back to
		// JavascriptRunnable.
		try
		{
			Field field = coreClass.getDeclaredField("mWebViewCore");
			field.setAccessible(true);

			webViewCore = field.get(webViewProvider);

			if (webViewCore != null)
			{
				sendMessageMethod = webViewCore.getClass().getDeclaredMethod("sendMessage", Message.class);
				sendMessageMethod.setAccessible(true);
			}
		}
		catch (Throwable t)
		{

		}

		getSettings().setJavaScriptEnabled(true);

		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The path is null when there is no context or cache directory, and then the app cache and
		// DOM storage block further down is skipped.
		String path = ((getContext() == null || getContext().getCacheDir() == null) ? null : getContext().getCacheDir().toString());
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setLightTouchEnabled(false);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setSupportMultipleWindows(false);
		getSettings().setPluginState(WebSettings.PluginState.OFF);
		getSettings().setAllowFileAccess(false);
		getSettings().setSavePassword(false);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setInitialScale(0);

		// Both calls use the theme's brand-core colour. Color.parseColor throws
		// IllegalArgumentException for a value it cannot parse.
		ViewUtils.setBackgroundCompat(this, new ColorDrawable(Color.parseColor(ColorTheme.getColor("brand-core"))));
		this.setBackgroundColor(Color.parseColor(ColorTheme.getColor("brand-core")));

		// The overridden setters also copy any listener that is already set into these clients.
		if (viewClient == null)
		{
			viewClient = new GalveraWebViewClient();
			setWebViewClient(viewClient);
		}
		if (chromeClient == null)
		{
			chromeClient = new GalveraChromeClient();
			setWebChromeClient(chromeClient);
		}

		if (path != null)
		{
			// SDK_INT > 7 means API level 8 and up.
			boolean useAppCache = Build.VERSION.SDK_INT > 7;
			getSettings().setAppCacheEnabled(useAppCache);
			getSettings().setDomStorageEnabled(true);
			getSettings().setAppCacheMaxSize(1024 * 1024 * 10); // 10MB
			getSettings().setAppCachePath(path);
		}

		final GalveraWebViewInputExtensions extensions = new GalveraWebViewInputExtensions(this);
		final JsCallbackBridge callbackBridge = new JsCallbackBridge(this);

		// Both interfaces are removed again in destroy.
		WebViewJsBridge.addInterface(this, extensions, "everyplayinput");
		WebViewJsBridge.addInterface(this, callbackBridge, "everyplaycallback");

		// On API level 9 and up, long presses are consumed by ConsumeLongClickListener.
		if (Build.VERSION.SDK_INT > 8)
		{
			setOnLongClickListener(new ConsumeLongClickListener(this));
			this.setLongClickable(false);
		}
	}

	/**
	 * Posting queues the script on the view's UI thread, so callers may run on any thread.
	 */
	public final void runJavascript(final String jsString)
	{
		Runnable runner = null;
		if (sendMessageMethod != null)
		{
			runner = new EvaluateJsRunnable(this, jsString);
		}
		else
		{
			final String urlJavascriptString = "javascript:" + jsString;
			runner = new JavascriptRunnable(urlJavascriptString, this);
		}

		post(runner);
	}

	public final void evaluateWithCallback(final String codeSnippet,
			final TitleChangeListener listener)
	{
		// For example, the first call gets id 0, stores the listener at key 0 and runs callback(0,
		// snippet). The snippet is inserted raw, so it must be a valid JavaScript expression.
		final int num = callbackIds.getAndIncrement();
		callbacks.put(num, listener);
		runJavascript(String.format("everyplaycallback.callback(%d, %s)", num, codeSnippet));
	}

	/**
	 * The object's toString output becomes the second argument as raw script, for example a
	 * JSONObject. The event name goes between double quotes exactly as given. A null object throws
	 * NullPointerException here, which is caught, logged and ends the call.
	 */
	public final void sendEvent(final String eventName, final Object object)
	{
		String jsonString = null;

		try
		{
			jsonString = object.toString();
		}
		catch (Exception e)
		{
			GalveraLog.warning("Problems creating jsonString");
			return;
		}

		runJavascript(String.format("window.webview_events.process(\"%s\", %s)", eventName, jsonString));
	}

	/**
	 * Interfaces are removed before super.destroy(). The overridden setters swallow a
	 * NullPointerException, so clearing the clients afterwards does not throw from there. Listener
	 * references held by the clients are nulled first, while the fields still hold the clients.
	 */
	@Override
	public void destroy()
	{
		WebViewJsBridge.removeInterface(this, "everyplaynative");
		WebViewJsBridge.removeInterface(this, "everyplayinput");
		WebViewJsBridge.removeInterface(this, "everyplaycallback");
		super.destroy();
        if (chromeClient != null && chromeClient instanceof TitleWebChromeClient)
        {
            ((TitleWebChromeClient)chromeClient).titleListener = null;
        }
        chromeClient = null;
        if (viewClient != null && viewClient instanceof ListenerWebViewClient)
        {
            ((ListenerWebViewClient)viewClient).listener = null;
        }
        viewClient = null;
		setWebChromeClient(null);
        setWebViewClient(null);
        if (listener != null)
        {
            listener = null;
        }
	}

	@Override
	public void loadUrl(String url)
	{
		new StringBuilder().append(navigationPending).append(", ").append(url).append(", ").append(url.startsWith("http"));
		// An http or https URL while navigationPending is set is passed as a quoted literal to
		// window.navigate, and to document.location if navigate throws. Any other URL is a normal
		// load, which also clears lastFailedUrl so that the URL can be reported again.
		if (navigationPending && url != null && url.startsWith("http"))
		{
			String quotedUrl = toJsStringLiteral(url);
			runJavascript(String.format("try { window.navigate(%s) } catch(e) { document.location = %s }", quotedUrl, quotedUrl));
		}
		else
		{
			lastFailedUrl = null;
			super.loadUrl(url);
		}
	}

	/**
	 * JSONObject.quote gives a double-quoted literal with quotes, backslashes and control
	 * characters escaped, so a"b becomes "a\"b". U+2028 and U+2029 are escaped as well because
	 * older JavaScript treats them as line terminators inside string literals.
	 */
	private static String toJsStringLiteral(final String value)
	{
		return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * The listener is pushed into the current clients when they are the listener-aware types.
	 * Clients installed later receive it through the overridden setters.
	 */
	public void setListener(final WebAppEventListener listener)
	{
		this.listener = listener;
		if (viewClient != null && viewClient instanceof ListenerWebViewClient)
		{
			((ListenerWebViewClient) viewClient).listener = this.listener;
		}
		if (chromeClient != null && chromeClient instanceof TitleWebChromeClient)
		{
			((TitleWebChromeClient) chromeClient).titleListener = this.listener;
		}
	}

	/**
	 * A NullPointerException from the superclass is swallowed, and the field and listener wiring
	 * are updated either way.
	 */
	@Override
	public void setWebChromeClient(WebChromeClient chromeClient)
	{
		try
		{
			super.setWebChromeClient(chromeClient);
		}
		catch (NullPointerException exception)
		{
		}
		this.chromeClient = chromeClient;
		if (chromeClient instanceof TitleWebChromeClient && listener != null)
		{
			((TitleWebChromeClient) this.chromeClient).titleListener = listener;
		}
	}

	@Override
	public void setWebViewClient(WebViewClient viewClient)
	{
		try
		{
			super.setWebViewClient(viewClient);
		}
		catch (NullPointerException exception)
		{
		}

		this.viewClient = viewClient;
		if (viewClient instanceof ListenerWebViewClient && listener != null)
		{
			((ListenerWebViewClient) this.viewClient).listener = listener;
		}
	}

	public final class GalveraWebViewClient extends ListenerWebViewClient
	{
		public GalveraWebViewClient()
		{
			super();
		}

		/**
		 * Outside BROWSER mode, including while mode is still null, a prefetched response is
		 * served when PrefetchCache has one. Returning null lets the WebView fetch the URL itself.
		 */
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			if (mode != ViewMode.BROWSER)
			{
				WebResourceResponse response = PrefetchCache.getResponse(url);
				if (response != null)
				{
					return response;
				}
			}

			return null;
		}

		/**
		 * In SOCIAL or AUTH mode, a URL whose host differs, ignoring case, from the host of the
		 * configured base web URL opens in a new browser activity and returns true, so this view
		 * does not load it. If either URL fails to parse, handled stays false and the view loads
		 * it. A null mode also returns false.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url == null)
			{
				return false;
			}

			boolean handled = false;

			if (mode == ViewMode.SOCIAL || mode == ViewMode.AUTH)
			{
				URL refURL = null;
				URL targetURL = null;

				try
				{
					refURL = new URL(Config.getString("kGalveraBaseWebUrlKey"));
					targetURL = new URL(url);
				}
				catch (Exception e)
				{
					GalveraLog.info("Couldn't create reference url");
				}

				if (refURL != null && targetURL != null)
				{
					handled = !refURL.getHost().equalsIgnoreCase(targetURL.getHost());
				}

				if (handled)
				{
					ActivityNavigator.openBrowser(url, ActivityNavigator.OpenType.NEW_ACTIVITY, true, false, new EmptyResultCallback(this));
				}
			}
			else if (mode == ViewMode.BROWSER)
			{
				// Everything goes in BROWSER mode
				handled = false;
			}

			return handled;
		}

		@Override
		public final void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		@Override
		public final void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Interfaces are injected both on page start and on page finish.
			WebViewJsBridge.injectInterfaces(view);

			final String SETTINGS_SNIPPET = "window.settings = ";

			if (mode == ViewMode.SOCIAL && !pageLoaded)
			{
				JSONObject settings = ClientSettings.getSettings();

				// API level 18 and below get the date picker script.
				if (Build.VERSION.SDK_INT <= 18)
				{
					runJavascript(GalveraWebViewInputExtensions.DATE_PICKER_JS_SNIPPET);
				}

				// The native text input script runs only on small screens when the native_inputs
				// variant is "on" in any letter case.
				if (DeviceInfo.isSmallScreen())
				{
					String inputsABTest = ABTests.getVariant("native_inputs");
					if (inputsABTest.equalsIgnoreCase("on"))
					{
						Resources res = getResources();
						String jsString = GalveraWebViewInputExtensions.textInputJsSnippet(res.getString(R.string.galvera_done_text));
						runJavascript(jsString);
					}
				}

				runJavascript(SETTINGS_SNIPPET + settings.toString());

				if (GalveraWebView.this.listener != null)
				{
					// A finish for the URL that has just failed is not reported. Otherwise the
					// listener gets the URL, later http loads switch to in-page navigation, and
					// the failure record is cleared.
					if (lastFailedUrl == null || !lastFailedUrl.equals(url))
					{
						navigationPending = true;
						GalveraWebView.this.listener.onUrlChanged(url);
						lastFailedUrl = null;
					}
				}
			}

			// This is set after the SOCIAL block, so that block sees false on the first finish of
			// each page.
			if (!pageLoaded)
			{
				pageLoaded = true;
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			WebViewJsBridge.injectInterfaces(view);
			super.onPageStarted(view, url, favicon);
			pageLoaded = false;
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (listener != null)
			{
				lastFailedUrl = failingUrl;
				listener.onStatusChanged(failingUrl);
			}

			// Clearing the flag makes the next loadUrl a full load.
			if (navigationPending)
			{
				navigationPending = false;
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public final class GalveraChromeClient extends TitleWebChromeClient
	{
		public GalveraChromeClient()
		{
			super();
		}

		@Override
		public final void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// The quota is doubled relative to the need, so a 5 MB need raises it to 10 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public final void onConsoleMessage(final String message, final int lineNumber, final String sourceID)
		{
			File file = null;

			try
			{
				file = new File(sourceID);
			}
			catch (Exception e)
			{
				// Ignore, fact that we can not get an object means we can't
				// process the name.
			}

			// Only the file name part is kept, so /a/b/app.js becomes app.js. If new File threw,
			// for example on a null sourceID, the raw sourceID is used.
			String name = (file != null && file.getName() != null ? file.getName() : sourceID);
			new StringBuilder("JavaScript (sourceId=").append(name).append(", line=").append(lineNumber).append("): ").append(message);
		}
	}

	/**
	 * Runs one javascript: string. Below API level 19 it goes through this view's loadUrl; since
	 * the string does not start with "http", that path clears lastFailedUrl and does a normal
	 * load. From API level 19 it calls evaluateJavascript by reflection with no result callback,
	 * and the leading "javascript:" parses as a JavaScript label, so the rest still runs.
	 */
	private final class JavascriptRunnable implements Runnable
	{
		private String script = null;
		private WebView webView = null;

		public JavascriptRunnable(final String script, final WebView webView)
		{
			super();
			this.script = script;
			this.webView = webView;
		}

		@Override
		public final void run()
		{
			String errorMessage = null;

			try
			{
				if (script != null)
				{
					if (Build.VERSION.SDK_INT < 19)
					{
						loadUrl(script);
					}
					else
					{
						try
						{
							Method evaluateMethod = WebView.class.getMethod("evaluateJavascript", new Class[]
								{ String.class, ValueCallback.class });
							evaluateMethod.invoke(webView, script, null);
						}
						catch (Exception e)
						{
							// Reflection failures are ignored, so the script is silently dropped.
							;
						}
					}
				}
				else
				{
					errorMessage = "Could not process JavaScript, the string is NULL";
				}
			}
			catch (Exception e)
			{
				errorMessage = "Error while processing JavaScriptString!";
			}

			if (errorMessage != null)
			{
				GalveraLog.info(errorMessage);
			}
		}
	}
}
