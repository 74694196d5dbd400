/*
 * Listener for the token request that turns each success or error callback into a finish of
 * AuthActivity, passing a result bundle.
 */
package com.galvera.Galvera.view.auth;

import android.app.Activity;
import android.os.Bundle;

import com.galvera.Galvera.communication.JsonObjectListener;

import org.json.JSONObject;

/**
 * Ends the auth activity with RESULT_OK and the access_token from the token response, or with 1
 * and an "error" entry.
 */
final class AccessTokenCallback implements JsonObjectListener {
  final AuthActivity activity;

  AccessTokenCallback(AuthActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(JSONObject response) {
    Bundle data = new Bundle();
    // A null response and a missing key both give null, which takes the failure branch.
    String token = response != null ? response.optString("access_token", null) : null;
    if (token == null) {
      // The server's error text is used when present, otherwise a fixed message.
      data.putString("error", response != null ? response.optString("error", "no access token returned") : "no access token returned");
      activity.finishWithResult(1, data);
      return;
    }
    data.putString("access_token", token);
    activity.finishWithResult(Activity.RESULT_OK, data);
  }

  @Override
  public final void onError(Exception e) {
    Bundle data = new Bundle();
    // String.valueOf turns a null message into the text null, so the error entry is always set.
    data.putString("error", String.valueOf(e.getMessage()));
    activity.finishWithResult(1, data);
  }

  @Override
  public final void onProgress(long writtenBytes) {}
}
