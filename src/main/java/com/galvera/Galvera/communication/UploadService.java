/*
 * Runs one file PUT per intent on the IntentService worker thread. startUpload resolves the item's
 * file path and packs the target URL, token, session id, byte offsets, status and a result
 * receiver into an intent started from the current activity. onHandleIntent streams the file from
 * the stored offset with the Content-Range the status calls for. It reports start, progress every
 * 300 ms, and the final response or an error through the receiver. UploadResultReceiver turns
 * those result codes back into UploadListener calls on its handler's thread.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.SessionMergeListener;

public class UploadService
extends IntentService {
    public UploadService() {
        super("GalveraUploadService");
    }

    /**
     * Status is captured now, before the asynchronous path lookup, so a change the caller makes
     * right after (as UploadItem does) does not reach the intent. A current activity must exist,
     * since the intent is built and started from it.
     */
    public static void startUpload(final UploadItem uploadItem, final UploadListener uploadListener) {
        final Activity activity = GalveraActivityTracker.getCurrentActivity();
        final String status = uploadItem.status.name();
        uploadItem.fetchFileInfo(new SessionMergeListener(){

            @Override
            public final void onFileReady(ClipType clipType, String path) {
                // Runs on whatever thread the path callback uses; new Handler() there needs a
                // Looper on that thread.
                Intent intent = new Intent(activity.getBaseContext(), UploadService.class);
                // When no user is logged in, no token extra is set.
                if (AccountManager.isLoggedIn()) {
                    intent.putExtra("access_token", AccountManager.getAccount().accessToken);
                }
                intent.putExtra("id", uploadItem.session.asset.id);
                intent.putExtra("target", ApiClient.getUrl(uploadItem.getUploadUrl()));
                intent.putExtra("file", path);
                intent.putExtra("result_receiver", new UploadResultReceiver(new Handler(), uploadItem, uploadListener));
                intent.putExtra("bytes_total", uploadItem.totalBytes);
                intent.putExtra("bytes_completed", uploadItem.bytesUploaded);
                intent.putExtra("status", status);
                intent.putExtra("item_Identifier", uploadItem.file.identifier);
                activity.startService(intent);
            }

            @Override
            public final void onFileError(ClipType clipType, Exception exception) {
                uploadListener.onUploadError(exception);
            }

        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String accessToken = intent.getStringExtra("access_token");
        String filePath = intent.getStringExtra("file");
        String sessionId = intent.getStringExtra("id");
        String itemIdentifier = intent.getStringExtra("item_Identifier");
        String target = intent.getStringExtra("target");
        final ResultReceiver resultReceiver = intent.getParcelableExtra("result_receiver");
        long bytesTotal = intent.getLongExtra("bytes_total", 0L);
        long bytesCompleted = intent.getLongExtra("bytes_completed", 0L);
        long lastByte = bytesTotal - 1L;
        final Bundle progress = new Bundle();
        progress.putLong("bytes_total", bytesTotal);
        UploadSession.UploadStatus status = UploadSession.UploadStatus.valueOf(intent.getStringExtra("status"));
        Timer timer = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            // Resumes at the stored offset. With 1000 bytes total and 400 completed, it skips 400
            // bytes, sends 600 and uses "bytes 400-999/1000".
            stream.skip(bytesCompleted);
            InputStreamEntity entity = new InputStreamEntity(stream, bytesTotal - bytesCompleted);
            // The entity writes progress into a shared bundle, and the timer sends a copy of it.
            ProgressHttpEntity progressEntity = new ProgressHttpEntity(entity, new ResultListener<Object>(){

                @Override
                public final void onProgress(long bytes) {
                    // Synchronized with the timer so a report never copies the bundle mid-write.
                    synchronized (progress) {
                        progress.putLong("bytes_completed", bytes);
                    }
                }

                @Override
                public final void onError(Exception exception) {
                }

                @Override
                public final void onSuccess(Object response) {
                }
            });
            HttpPut put = new HttpPut(target);
            put.setHeader("Authorization", "Bearer " + accessToken);
            put.setHeader("ETag", sessionId);
            put.setHeader("Content-Disposition", String.format("name=\"%s\"; filename=\"%s\"", "asset_data", itemIdentifier));
            // UPLOADING, COMPLETED and FAILED add no extra header.
            switch (status) {
                case INTIAL: {
                    put.setHeader("Content-Type", "application/octet-stream");
                    break;
                }
                case STARTED: {
                    put.setHeader("Content-Range", String.format("bytes */%d", Long.valueOf(bytesTotal)));
                    break;
                }
                case RESUMED: {
                    put.setHeader("Content-Range", String.format("bytes %d-%d/%d", Long.valueOf(bytesCompleted), Long.valueOf(lastByte), Long.valueOf(bytesTotal)));
                    break;
                }
                default:
                    break;
            }
            put.setEntity(progressEntity);
            HttpClient client = new DefaultHttpClient();
            // Code 1 marks the start; UploadResultReceiver has no case for it.
            resultReceiver.send(1, new Bundle());
            timer = new Timer();
            // Reports the progress to the receiver every 300 ms while the request runs.
            timer.schedule(new TimerTask(){

                @Override
                public final void run() {
                    synchronized (progress) {
                        resultReceiver.send(3, new Bundle(progress));
                    }
                }
            }, 300L, 300L);
            // Blocks until the server answers, while the timer keeps reporting.
            HttpResponse response = client.execute(put);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the timer stops, so progress reports may continue during the
            // read.
            String body = ApiClient.readBody(response);
            timer.cancel();
            timer.purge();
            Bundle result = new Bundle();
            result.putInt("status_code", statusCode);
            result.putString("response", body);
            resultReceiver.send(2, result);
            return;
        }
        catch (Exception e) {
            // On failure the timer is stopped and the file closed before code 4 carries the
            // exception message, which may be null.
            if (timer != null) {
                timer.cancel();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception closeError) {
                }
            }
            e.printStackTrace();
            Bundle result = new Bundle();
            result.putString("error", e.getMessage());
            resultReceiver.send(4, result);
            return;
        }
    }

    /**
     * Forwards service results to the item's listener on the thread of the handler given at
     * construction.
     */
    static final class UploadResultReceiver
    extends ResultReceiver {
        private UploadListener listener;
        private UploadItem item;

        public UploadResultReceiver(Handler handler, UploadItem uploadItem, UploadListener uploadListener) {
            super(handler);
            this.listener = uploadListener;
            this.item = uploadItem;
        }

        // Result codes: 1 started, 2 finished, 3 progress, 4 error.
        @Override
        protected final void onReceiveResult(int resultCode, Bundle bundle) {
            // Without a listener, every result is dropped.
            if (this.listener != null) {
                switch (resultCode) {
                    case 2: {
                        this.listener.onUploadResponse(bundle.getInt("status_code"), bundle.getString("response"));
                        return;
                    }
                    case 3: {
                        long bytesCompleted = bundle.getLong("bytes_completed");
                        this.listener.onUploadProgress(bytesCompleted);
                        return;
                    }
                    case 4: {
                        this.listener.onUploadError(new Exception(bundle.getString("error")));
                        return;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Implemented by UploadItem to receive the service's outcome.
     */
    public static interface UploadListener {
        public void onUploadResponse(int statusCode, String response);

        public void onUploadProgress(long bytes);

        public void onUploadError(Exception exception);
    }

}
