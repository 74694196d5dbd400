/*
 * Receives the text input activity's result and calls the page's window.textinput_cb_<callbackId>
 * with the text, escaped for a single-quoted JavaScript string, and the result code. Cancel gives
 * fallbackText; otherwise the "input" extra is used, or an empty string when it is missing.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.utils.JavaScriptEscaper;
import com.galvera.Galvera.view.GalveraTextInputActivity;

final class TextInputCallback implements ActivityResultListener {
    final GalveraWebViewInputExtensions extensions;
    final String fallbackText;
    final String callbackId;

    TextInputCallback(GalveraWebViewInputExtensions extensions, String fallbackText, String callbackId) {
        this.extensions = extensions;
        this.fallbackText = fallbackText;
        this.callbackId = callbackId;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent intent, Bundle result) {
        String resultText = "";
        if (resultCode == GalveraTextInputActivity.CANCEL_RESULT) {
            resultText = fallbackText;
        } else if (result.containsKey("input")) {
            resultText = result.getString("input");
        }
        this.extensions.webView.runJavascript(String.format("window.textinput_cb_%s('%s', %d);", this.callbackId,
                JavaScriptEscaper.escape(resultText), resultCode));
    }
}
