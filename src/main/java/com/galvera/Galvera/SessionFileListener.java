package com.galvera.Galvera;

import com.galvera.Galvera.communication.mail.MailIntents;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.SessionMergeListener;

final class SessionFileListener
  implements SessionMergeListener
{
  final GalveraCore owner;
  
  SessionFileListener(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onFileError(ClipType paramClipType, Exception paramException)
  {
    // Failure is only logged, and no mail is sent.
    GalveraLog.info("Failed to merge session items");
  }
  
  public final void onFileReady(ClipType paramClipType, String paramString)
  {
    MailIntents.sendFile("file://" + paramString);
  }
}
