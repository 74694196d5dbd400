/*
 * Merge listener that turns a finished merged file into a FILE_READY tracker event carrying its
 * path. On failure it logs only a fixed message, so the clip type and exception are not recorded.
 */
package com.galvera.Galvera;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.SessionMergeListener;

final class MergeResultLogger
  implements SessionMergeListener
{
  final GalveraCore owner;
  
  MergeResultLogger(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onFileError(ClipType paramClipType, Exception paramException)
  {
    GalveraLog.info("Failed to merge session items");
  }
  
  public final void onFileReady(ClipType paramClipType, String paramString)
  {
    // The clip type is not forwarded; only the path string reaches the tracker.
    GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.FILE_READY, paramString);
  }
}
