package com.galvera.Galvera;

import android.os.Bundle;

import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.ActivityNavigator;

import org.json.JSONObject;

/**
 * Maps an activity result code to a navigation request. Each request opens a new activity carrying
 * the owner's listener.
 */
final class ResultDispatchTask
  implements Runnable
{
  final Bundle data;
  final ActivityResultHandler host;
  final int resultCode;
  
  ResultDispatchTask(ActivityResultHandler paramActivityResultHandler, int paramInt, Bundle paramBundle)
  {
    host = paramActivityResultHandler;
    resultCode = paramInt;
    data = paramBundle;
  }
  
  public final void run()
  {
    JSONObject localJSONObject = null;
    switch (resultCode)
    {
    case 50001: 
      // Falls back to the configured default path when there is no bundle or it has no "path" entry.
      ActivityNavigator.openSocial((data != null ? data : Bundle.EMPTY).getString("path", Config.getString("kGalveraDefaultPathKey")), ActivityNavigator.OpenType.NEW_ACTIVITY, host.owner.listener);
      return;
    case 50002: 
      ActivityNavigator.openSharingModal(ActivityNavigator.OpenType.NEW_ACTIVITY, host.owner.listener);
      return;
    case 50003: 
      try
      {
        // Missing videoData parses as an empty object. Unparsable data leaves the object null, and
        // openVideoPlayer is still called with that null.
        localJSONObject = new JSONObject(data.getString("videoData", "{}"));
      }
      catch (Exception localException)
      {
        GalveraLog.warning("Could not form JSONData");
      }
      ActivityNavigator.openVideoPlayer(localJSONObject, ActivityNavigator.OpenType.NEW_ACTIVITY, host.owner.listener);
      return;
    case 50004: 
      // Passes null when the bundle has no sessionId.
      ActivityNavigator.openVideoEditor(data.getString("sessionId", null), ActivityNavigator.OpenType.NEW_ACTIVITY, host.owner.listener);
      return;
    default: 
      // Any other code is only logged and opens nothing.
      GalveraLog.info("Unhandled resultCode: " + resultCode);
      return;
    }
  }
}
