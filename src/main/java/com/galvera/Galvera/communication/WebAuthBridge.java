/*
 * Exposes auth functions to the page as window.auth.*. The constructor builds a script with the
 * callback setup and one wrapper per public ai_ method. Every ai_ call except close goes through
 * AuthHostCheck on the web view's thread. Actions answer by running
 * window.auth.callback_<id>(json), which calls the page's function once and then deletes it.
 */
package com.galvera.Galvera.communication;

import android.webkit.JavascriptInterface;

import com.galvera.Galvera.communication.social.AuthListener.SocialNetwork;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.view.ActivityNavigator;
import com.galvera.Galvera.view.GalveraWebView;

import java.lang.reflect.Method;

import org.json.JSONObject;

public final class WebAuthBridge
{
	public Listener listener;
	GalveraWebView webView;
	public String script;

	public interface Listener
	{
		void onMessage(JSONObject message);
		void onClose();
	}

	interface Callback
	{
		void invoke();
	}
	
	public WebAuthBridge(GalveraWebView webView)
	{
		this.webView = webView;

		String script = "window.auth = window.auth || {};";
		script += "window.auth.cb_id = 0;";
		// Callback ids count up from cb_id, and the native side only ever sees the number.
		script += "window.auth.createCallback = function (fn) { var id = window.auth.cb_id++; window.auth['callback_' + id] = function () { var args = Array.prototype.slice.call(arguments); fn.apply(null, args); delete window.auth['callback_' + id]; }; return id; };";
		// Objects are sent as JSON strings, and a trailing function is replaced by its callback
		// id. For example, auth.changeTopBar({title:'x'}, fn) calls ai_changeTopBar with
		// '{"title":"x"}' and id 0.
		script += "window.auth.processArgs = function (argumentObject) { var args = Array.prototype.slice.call(argumentObject); for (var i = 0; i < args.length; i++) { if (typeof args[i] === 'object') { args[i] = JSON.stringify(args[i]); } } if (typeof args[args.length - 1] === 'function') { args[args.length - 1] = window.auth.createCallback(args[args.length - 1]); } return args; };";

		//  find all methods prefixed with "ai_" (as in auth interface)
		for (Method m : getClass().getMethods())
		{
			String name = m.getName();

			if (name.startsWith("ai_"))
			{
				// The ai_ prefix is dropped, so ai_isAllowed becomes window.auth.isAllowed. The
				// wrapper still calls window.auth.ai_isAllowed, so it relies on window.auth being
				// this injected object.
				script += "window.auth." + name.substring(3) + " = function () { var args = window.auth.processArgs(arguments); window.auth." + name + ".apply(window.auth, args); };";
			}
		}

		this.script = script;
	}

	private void runAuthCheck(String callbackId, Callback callback)
	{
		// Posting moves the check from the JavaScript bridge thread to the web view's thread,
		// where getUrl may be called.
		this.webView.post(new AuthHostCheck(this, callbackId, callback));
	}

	public final void launchSocialLogin(SocialNetwork network, String callbackId)
	{
		// Appends the lowercased enum name, so FACEBOOK gives facebook, and opens the result in a
		// new activity; SocialLoginResult answers the page.
		ActivityNavigator.openBrowser(ApiClient.buildUrl(Config.getString("kGalveraSocnetURLKey"), network.name().toLowerCase()), ActivityNavigator.OpenType.NEW_ACTIVITY, false, true, new SocialLoginResult(this, callbackId));
	}

	@JavascriptInterface
	public final void ai_changeTopBar(String data, String callbackId)
	{
		runAuthCheck(callbackId, new ChangeTopBarAction(this, data));
	}

	@JavascriptInterface
	public final void ai_close(String callbackId)
	{
		// Close is neither host-checked nor answered through callbackId.
		if (this.listener != null)
			this.listener.onClose();
	}

	@JavascriptInterface
	public final void ai_isAllowed(String callbackId)
	{
		runAuthCheck(callbackId, new AllowedCallback(this, callbackId));
	}

	@JavascriptInterface
	public final void ai_sendAnalyticsEvent(String data, String callbackId)
	{
		runAuthCheck(callbackId, new AnalyticsEventAction(this, data, callbackId));
	}

	@JavascriptInterface
	public final void ai_socialNetworkLogin(String name, String callbackId)
	{
		runAuthCheck(callbackId, new SocialLoginRequest(this, name, callbackId));
	}
}
