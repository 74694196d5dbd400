/*
 * Replaces the page's date and text inputs with native Android UI. Two JavaScript snippets catch
 * focus on matching inputs, blur them and call everyplayinput.datePicker or
 * everyplayinput.textInput with a new numeric id; these calls match the methods here. The methods
 * here open a DatePickerDialog or a text-input activity. Each snippet first registers
 * window.datepicker_cb_<id> or window.textinput_cb_<id>, which writes the result back into the
 * input, resets data-focused and deletes itself.
 */
package com.galvera.Galvera.communication;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.IntentLauncher;

public class GalveraWebViewInputExtensions
{
	/**
	 * Listens in the capture phase, via the final true, because focus does not bubble.
	 * window.ieDateInputDisabled turns it off, and data-focused=1 prevents a second dialog. Months
	 * are 1-12 in the value but 0-11 in the native call: a value with month part 03 is sent as 2,
	 * and the callback adds one and zero-pads back to 03. An empty or malformed value starts at
	 * today's date.
	 */
	public static String DATE_PICKER_JS_SNIPPET = "document.body.addEventListener('focus', function (e) { if (window.ieDateInputDisabled) { return; } var target = e.target; if (target.tagName.toLowerCase() != 'input' || target.getAttribute('type') !== 'date') { return; } e.preventDefault(); e.stopPropagation(); if (target.getAttribute('data-focused') == '1') { return; }  target.setAttribute('data-focused', '1'); target.blur(); var value = target.value; var parts = value.split('-'); if (parts.length < 3) { var curdate = new Date(); parts = [curdate.getFullYear(), curdate.getMonth(), curdate.getDate()]; } else { parts[1] = Number(parts[1]) - 1; } var y = Number(parts[0]); var m = Number(parts[1]); var d = Number(parts[2]); window.next_date_picker_id = window.next_date_picker_id || 0; id = window.next_date_picker_id++; everyplayinput.datePicker(id, y, m, d); console.log('write opening ' + id); window['datepicker_cb_' + id] = function (year, month, day) { delete window['datepicker_cb_' + id]; month++; if (month < 10) { month = '0' + month;  } if (day < 10) { day = '0' + day; } target.value = year + '-' + month + '-' + day; target.setAttribute('data-focused', '0');  } }, true);";
	/**
	 * Covers textareas and inputs of type text, password, email and number; data-disable-ie=1 opts
	 * a single field out. The string ends inside a JavaScript literal, so it works only when
	 * joined with the second half.
	 */
	public static String TEXT_INPUT_JS_SNIPPET_1H = "document.body.addEventListener('focus', function (e) { if (window.ieTextInputDisabled) { return; } var target = e.target; if (target.tagName.toLowerCase() != 'input' && target.tagName.toLowerCase() != 'textarea') { return; } if (target.tagName.toLowerCase() == 'input' && ['text', 'password', 'email', 'number'].indexOf(target.type) == -1) { return; } e.preventDefault(); e.stopPropagation(); if (target.getAttribute('data-focused') == '1' || target.getAttribute('data-disable-ie') == '1') { return; }  target.setAttribute('data-focused', '1'); target.blur(); var type = 'text'; if (target.tagName.toLowerCase() == 'textarea') { type = 'textarea' } else if (target.type != null) { type = target.type; } var value = target.value; window.next_text_input_id = window.next_text_input_id || 0; id = window.next_text_input_id++; everyplayinput.textInput(id, value || '', type, target.getAttribute('placeholder') || '', target.getAttribute('data-action-label') || '";
	/**
	 * The callback also stores the result code in data-last-exit-code and dispatches a change
	 * event, so page listeners see the new value.
	 */
	public static String TEXT_INPUT_JS_SNIPPET_2H = "'); console.log('write opening ' + id); window['textinput_cb_' + id] = function (input, resultCode) { delete window['textinput_cb_' + id]; target.setAttribute('data-last-exit-code', resultCode); target.value = input; target.setAttribute('data-focused', '0'); var evt; if (window.Event) { evt = new Event('change'); } else {evt = document.createEvent('HTMLEvents'); evt.initEvent('change', false, true);} target.dispatchEvent(evt);  } }, true);";

	// The default action label goes between the two halves of the snippet.
	public static String textInputJsSnippet(String text)
	{
		// For example, a label Done yields data-action-label || 'Done'.
		return TEXT_INPUT_JS_SNIPPET_1H + text + TEXT_INPUT_JS_SNIPPET_2H;
	}
	
	GalveraWebView webView;

	public GalveraWebViewInputExtensions(GalveraWebView webView)
	{
		this.webView = webView;
	}

	@JavascriptInterface
	public void datePicker(final String id, final int year, final int month, final int day)
	{
		// The page calls in on the web view's bridge thread; a dialog is built on the UI thread.
		webView.post(new Runnable()
		{
			public void run()
			{
				DatePickerDialog dpd = new DatePickerDialog(webView.getContext(), new DatePickerCallback(GalveraWebViewInputExtensions.this, id), year, month, day);
				dpd.show();
			}
		});
	}

	/**
	 * Unlike datePicker, this launches the activity directly without posting to the web view;
	 * prefill and id go to TextInputCallback.
	 */
	@JavascriptInterface
	public void textInput(String id, String prefill, String type, String hint, String buttonTitle)
	{
		Intent intent = IntentLauncher.createIntent(IntentLauncher.IntentType.TEXT_INPUT);
		
		intent.putExtra("text", prefill);
		intent.putExtra("hint", hint);
		intent.putExtra("type", type);
		intent.putExtra("button", buttonTitle);
		
		IntentLauncher.startActivityForResult(intent, new TextInputCallback(this, prefill, id));
	}
}
