/*
 * Tracks the upload of one clip of an upload session through a resumable PUT protocol. A fresh
 * item hands its file straight to UploadService. Any later attempt first sends a PUT through
 * ApiClient, and a 308 reply with a Range header sets the resume offset and restarts the service
 * upload as RESUMED. Service results arrive through UploadListener callbacks, and errors are
 * retried with growing delays up to five times. Progress, completion and failure go to the
 * observer that UploadSession sets, while toJson and the JSON constructor persist only status and
 * clip.
 */
package com.galvera.Galvera.communication;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.SessionMergeListener;
import com.galvera.Galvera.device.GalveraLog;

public final class UploadItem
implements HttpResponseListener,
UploadService.UploadListener {
    /**
     * Owning session; its asset supplies the session id for headers and URLs and resolves file
     * paths.
     */
    UploadSession session;
    public ClipType file;
    public UploadSession.UploadStatus status;
    /**
     * Resume offset, set from service progress or from the server's Range header.
     */
    public long bytesUploaded;
    /**
     * Filled in asynchronously by the constructor once the file path resolves; the JSON
     * constructor does not set it.
     */
    public long totalBytes;
    /**
     * Parsed server body after a 200 response; stays null if the body is not JSON.
     */
    public JSONObject responseData;
    private final int maxRetries = 5;
    /**
     * Counts failed attempts over the item's whole life and is only ever incremented.
     */
    private int retryAttempts;
    /**
     * Set by UploadSession. It may be null, and every call site checks for that.
     */
    UploadObserver observer;

    /**
     * totalBytes stays 0 until onFileReady runs; a path error is only printed.
     */
    protected UploadItem(UploadSession uploadSession, ClipType clipType) {
        this.session = uploadSession;
        this.file = clipType;
        this.status = UploadSession.UploadStatus.INTIAL;
        this.bytesUploaded = 0;
        this.totalBytes = 0;
        this.fetchFileInfo(new SessionMergeListener(){

            @Override
            public final void onFileReady(ClipType clipType, String path) {
                UploadItem.this.totalBytes = FileUtils.getFileSize(path);
            }

            @Override
            public final void onFileError(ClipType clipType, Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Restores only status and clip, by enum name. A missing key leaves the later fields null, and
     * byte counts start at 0.
     */
    protected UploadItem(UploadSession uploadSession, JSONObject jsonObject) {
        this.session = uploadSession;
        try {
            this.status = UploadSession.UploadStatus.valueOf(jsonObject.getString("status"));
            String identifier = jsonObject.getString("item_identifier");
            this.file = ClipType.valueOf(identifier);
            return;
        }
        catch (JSONException e) {
            return;
        }
    }

    /**
     * In the INTIAL state the upload goes straight to the service. Any other state sends a PUT
     * through ApiClient, whose resume response restarts the service upload.
     */
    public final void upload() {
        if (this.status == UploadSession.UploadStatus.INTIAL) {
            this.startUpload();
            return;
        }
        HttpUriRequest httpUriRequest = ApiClient.createRequest(ApiClient.HttpMethod.PUT, this.getUploadUrl());
        long resumeFrom = this.bytesUploaded;
        long lastByte = this.totalBytes - 1;
        httpUriRequest.setHeader("ETag", this.session.asset.id);
        httpUriRequest.setHeader("Content-Disposition", String.format("name=\"%s\"; filename=\"%s\"", "asset_data", this.file.identifier));
        switch (status) {
            case INTIAL: {
                httpUriRequest.setHeader("Content-Type", "application/octet-stream");
                break;
            }
            case UPLOADING:
            case STARTED: {
                String range = String.format("bytes */%d", this.totalBytes);
                httpUriRequest.setHeader("Content-Range", range);
                break;
            }
            case RESUMED: {
                String range = String.format("bytes %d-%d/%d", Long.valueOf(resumeFrom), Long.valueOf(lastByte), Long.valueOf(this.totalBytes));
                httpUriRequest.setHeader("Content-Range", range);
                break;
            }
        }
        ApiClient.execute(httpUriRequest, this);
    }

    /**
     * Relative path such as /sessions/<id>/files?identifier=<identifier>; UploadService makes it
     * absolute with ApiClient.getUrl.
     */
    protected final String getUploadUrl() {
        StringBuilder stringBuilder = new StringBuilder("/sessions/");
        stringBuilder.append(this.session.asset.id);
        stringBuilder.append("/files?identifier=");
        stringBuilder.append(this.file.identifier);
        return stringBuilder.toString();
    }

    /**
     * The service takes the status the item had; from the hand-off on it is UPLOADING, so toJson
     * persists the item as RESUMED.
     */
    private void startUpload() {
        UploadService.startUpload(this, this);
        this.status = UploadSession.UploadStatus.UPLOADING;
    }

    @Override
    public final void onUploadResponse(int statusCode, String response) {
        // Any non-200 response counts as a failed attempt in the STARTED state, so it is retried
        // after the backoff and fails the item once the retries are used up.
        if (statusCode != 200) {
            this.status = UploadSession.UploadStatus.STARTED;
            this.onError(new Exception("Upload returned " + statusCode));
            return;
        }
        // On 200 the item becomes COMPLETED even if the body cannot be parsed.
        this.status = UploadSession.UploadStatus.COMPLETED;
        try {
            this.responseData = new JSONObject(response);
        }
        catch (JSONException e) {
        }
        if (this.observer != null) {
            this.observer.onItemUploadCompleted(this);
        }
    }

    /**
     * Progress from the ApiClient request is ignored; byte progress arrives through
     * onUploadProgress.
     */
    @Override
    public final void onProgress(long bytes) {
    }

    protected final void fetchFileInfo(SessionMergeListener sessionMergeListener) {
        this.session.asset.getFilePath(this.file, sessionMergeListener);
    }

    /**
     * retryAttempts is incremented before the delay is computed. So the first five errors wait 2,
     * 4, 8, 16 and 32 seconds, and the sixth sets FAILED.
     */
    @Override
    public final void onError(Exception exception) {
        if (this.retryAttempts++ < maxRetries) {
            StringBuilder stringBuilder = new StringBuilder("Upload failed ");
            stringBuilder.append(exception.toString()).append("! ");
            stringBuilder.append("Retrying in ").append(Math.round(Math.pow(2.0, this.retryAttempts))).append(" seconds");
            GalveraLog.error(stringBuilder.toString());
            final Timer timer = new Timer();
            timer.schedule(new TimerTask(){

                @Override
                public final void run() {
                    // Cancelling inside run ends the timer's thread after this single shot.
                    timer.cancel();
                    UploadItem.this.upload();
                }
            }, 1000 * Math.round(Math.pow(2.0, this.retryAttempts)));
            return;
        }
        this.status = UploadSession.UploadStatus.FAILED;
        if (this.observer != null) {
            this.observer.onItemUploadFailed(this, exception);
        }
    }

    /**
     * Only 308 is handled; any other status leaves the item as it is.
     */
    @Override
    public final void onSuccess(HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode == 308) {
            Header header = httpResponse.getLastHeader("Range");
            if (header != null) {
                // Takes the part after "-": "bytes=0-399" gives last byte 399 and a resume offset
                // of 400. A last byte of 0 leaves the offset at 0.
                long lastByte = Long.parseLong(header.getValue().split("-")[1]);
                this.bytesUploaded = lastByte;
                if (lastByte > 0) {
                    this.bytesUploaded = lastByte + 1;
                }
            }
            // Without a Range header the offset keeps its previous value, but the upload still
            // restarts as RESUMED.
            this.status = UploadSession.UploadStatus.RESUMED;
            this.startUpload();
            return;
        }
    }

    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            UploadSession.UploadStatus uploadStatus = this.status;
            if (this.status == UploadSession.UploadStatus.UPLOADING) {
                uploadStatus = UploadSession.UploadStatus.RESUMED;
            }
            jsonObject.put("status", uploadStatus.name());
            // Saves the enum constant name, which the JSON constructor reads back with valueOf;
            // file.identifier is what goes to the server.
            String identifier = this.file.name();
            jsonObject.put("item_identifier", identifier);
            return jsonObject;
        }
        catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public final void onUploadProgress(long bytes) {
        // Overwrites rather than adds, so the offset follows the service's latest count.
        this.bytesUploaded = bytes;
        if (this.observer != null) {
            this.observer.onItemUploadProgress(this);
        }
    }

    /**
     * Service errors go into the same retry path as HTTP failures.
     */
    @Override
    public final void onUploadError(Exception exception) {
        this.onError(exception);
    }

}
