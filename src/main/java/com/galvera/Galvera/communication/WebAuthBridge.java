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
	
	public WebAuthBridge(GalveraWebView webView2)
	{
		this.webView = webView2;

		String str = "window.auth = window.auth || {};";
		str += "window.auth.cb_id = 0;";
		str += "window.auth.createCallback = function (fn) { var id = window.auth.cb_id++; window.auth['callback_' + id] = function () { var args = Array.prototype.slice.call(arguments); fn.apply(null, args); delete window.auth['callback_' + id]; }; return id; };";
		str += "window.auth.processArgs = function (argumentObject) { var args = Array.prototype.slice.call(argumentObject); for (var i = 0; i < args.length; i++) { if (typeof args[i] === 'object') { args[i] = JSON.stringify(args[i]); } } if (typeof args[args.length - 1] === 'function') { args[args.length - 1] = window.auth.createCallback(args[args.length - 1]); } return args; };";

		//  find all methods prefixed with "ai_" (as in auth interface)
		for (Method m : getClass().getMethods())
		{
			String name = m.getName();

			if (name.startsWith("ai_"))
			{
				str += "window.auth." + name.substring(3) + " = function () { var args = window.auth.processArgs(arguments); window.auth." + name + ".apply(window.auth, args); };";
			}
		}

		this.script = str;
	}

	private void runAuthCheck(String str, Callback callback)
	{
		this.webView.post(new AuthHostCheck(this, str, callback));
	}

	public final void launchSocialLogin(SocialNetwork SocialNetwork, String str)
	{
		ActivityNavigator.openBrowser(HttpClient2.buildUrl(Config.getString("kGalveraSocnetURLKey"), SocialNetwork.name().toLowerCase()), ActivityNavigator.OpenType.NEW_ACTIVITY, false, true, new SocialLoginResult(this, str));
	}

	@JavascriptInterface
	public final void ai_changeTopBar(String option, String str)
	{
		runAuthCheck(str, new ChangeTopBarAction(this, option));
	}

	@JavascriptInterface
	public final void ai_close(String str)
	{
		if (this.listener != null)
			this.listener.onClose();
	}

	@JavascriptInterface
	public final void ai_isAllowed(String str)
	{
		runAuthCheck(str, new AllowedCallback(this, str));
	}

	@JavascriptInterface
	public final void ai_sendAnalyticsEvent(String value, String str)
	{
		runAuthCheck(str, new AnalyticsEventAction(this, value, str));
	}

	@JavascriptInterface
	public final void ai_socialNetworkLogin(String name, String str)
	{
		runAuthCheck(str, new SocialLoginRequest(this, name, str));
	}
}
