/*
 * Declares the host callbacks for shown and hidden states, recording readiness, recording start
 * and stop, a thumbnail ready at a texture id, and a finished file path.
 */
package com.galvera.Galvera;

/**
 * Callbacks a host passes to initGalvera.
 */
public abstract interface IGalveraListener
{
  public abstract void onGalveraHidden();
  
  public abstract void onGalveraReadyForRecording(int paramInt);
  
  public abstract void onGalveraRecordingStarted();
  
  public abstract void onGalveraRecordingStopped();
  
  public abstract void onGalveraShown();
  
  public abstract void onGalveraThumbnailReadyAtTextureId(int textureId, int portrait);
  
  public abstract void onFileReady(String paramString);
}
