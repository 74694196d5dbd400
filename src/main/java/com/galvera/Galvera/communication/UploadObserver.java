/*
 * Callbacks for upload events at two levels: the whole UploadSession and a single UploadItem.
 * UploadSession relays its items' events to the observers registered on it.
 */
package com.galvera.Galvera.communication;

public interface UploadObserver {
    public void onUploadProgress(UploadSession session);

    public void onUploadFailed(UploadSession session, Exception exception);

    public void onUploadCompleted(UploadSession session);

    public void onUploadSessionReceived(UploadSession session);

    public void onUploadStarted(UploadSession session);

    public void onItemUploadProgress(UploadItem item);

    public void onItemUploadFailed(UploadItem item, Exception exception);

    public void onItemUploadCompleted(UploadItem item);
}
