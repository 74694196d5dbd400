/*
 * Groups the upload items of one recorded Session and reports their progress as one upload.
 * startSession creates the items on first start, registers the session with the server by POST
 * /sessions, stores the returned UploadSessionData and then starts every item. Items report to one
 * shared internal observer. It relays their events to the session's listeners and fires session
 * completion once every item is COMPLETED. toJson and restoreFromJson persist status, items and
 * session data so an interrupted upload can be picked up later.
 */
package com.galvera.Galvera.communication;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.core.UploadSessionData;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;

public final class UploadSession {
    /**
     * External observers; package visible so UploadSessions can remove one directly.
     */
    ArrayList<UploadObserver> listeners = new ArrayList();
    public Session asset;
    public UploadSessionData uploadSessionData;
    /**
     * Changed here only by startSession and restoreFromJson.
     */
    public UploadStatus status;
    public ArrayList<UploadItem> items = new ArrayList();
    /**
     * Created on first use and shared by all items of this session.
     */
    private UploadObserver internalListener = null;

    private UploadObserver getInternalListener() {
        if (this.internalListener == null) {
            this.internalListener = new UploadObserver(){

                @Override
                public final void onUploadProgress(UploadSession uploadSession) {
                }

                @Override
                public final void onUploadFailed(UploadSession uploadSession, Exception exception) {
                }

                @Override
                public final void onUploadCompleted(UploadSession uploadSession) {
                }

                @Override
                public final void onUploadStarted(UploadSession uploadSession) {
                }

                @Override
                public final void onUploadSessionReceived(UploadSession uploadSession) {
                }

                // Each listener first gets every item event, then every listener gets a session
                // progress event.
                @Override
                public final void onItemUploadProgress(UploadItem uploadItem) {
                    for (UploadObserver uploadObserver : UploadSession.this.listeners) {
                        uploadObserver.onItemUploadProgress(uploadItem);
                    }
                    for (UploadObserver sessionObserver : UploadSession.this.listeners) {
                        sessionObserver.onUploadProgress(UploadSession.this);
                    }
                }

                // Only the item failure is relayed; no session-level onUploadFailed comes from
                // here.
                @Override
                public final void onItemUploadFailed(UploadItem uploadItem, Exception exception) {
                    for (UploadObserver uploadObserver : UploadSession.this.listeners) {
                        uploadObserver.onItemUploadFailed(uploadItem, exception);
                    }
                }

                @Override
                public final void onItemUploadCompleted(UploadItem uploadItem) {
                    for (UploadObserver uploadObserver : UploadSession.this.listeners) {
                        uploadObserver.onItemUploadCompleted(uploadItem);
                    }
                    // Session completion needs every item COMPLETED. With three items, the third
                    // completion is the one that fires onUploadCompleted.
                    boolean allCompleted = true;
                    for (UploadItem item : UploadSession.this.items) {
                        if (item.status == UploadStatus.COMPLETED) continue;
                        allCompleted = false;
                    }
                    if (allCompleted) {
                        for (UploadObserver sessionObserver : UploadSession.this.listeners) {
                            sessionObserver.onUploadCompleted(UploadSession.this);
                        }
                    }
                }
            };
        }
        return this.internalListener;
    }

    protected UploadSession(Session session) {
        this.asset = session;
        this.status = UploadStatus.INTIAL;
    }

    /**
     * Appends to items without clearing them, so calling it on a session that already has items
     * adds duplicates. An exception part way through keeps the items read so far.
     */
    public final void restoreFromJson(JSONObject jsonObject) {
        try {
            this.status = UploadStatus.valueOf(jsonObject.getString("status"));
            JSONArray jsonArray = jsonObject.getJSONArray("upload_items");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                UploadItem uploadItem = new UploadItem(this, itemObject);
                // Restored items need the internal observer too, or their progress and completion
                // would not reach listeners.
                uploadItem.observer = this.getInternalListener();
                this.items.add(uploadItem);
            }
            if (jsonObject.has("upload_session_data")) {
                this.uploadSessionData = new UploadSessionData(jsonObject.getJSONObject("upload_session_data"));
            }
            return;
        }
        catch (JSONException e) {
            return;
        }
    }

    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            UploadStatus uploadStatus = this.status;
            // An interrupted upload is saved as RESUMED, matching what UploadItem.toJson does for
            // items.
            if (this.status == UploadStatus.UPLOADING) {
                uploadStatus = UploadStatus.RESUMED;
            }
            jsonObject.put("status", uploadStatus.name());
            JSONArray jsonArray = new JSONArray();
            Iterator<UploadItem> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                jsonArray.put(iterator.next().toJson());
            }
            jsonObject.put("upload_items", jsonArray);
            if (this.uploadSessionData != null) {
                jsonObject.put("upload_session_data", this.uploadSessionData.toJson());
            }
            return jsonObject;
        }
        catch (JSONException e) {
        }
        return jsonObject;
    }

    public final long getBytesUploaded() {
        long total = 0;
        for (UploadItem uploadItem : this.items) {
            total += uploadItem.bytesUploaded;
        }
        return total;
    }

    public final long getBytesTotal() {
        long total = 0;
        for (UploadItem uploadItem : this.items) {
            total += uploadItem.totalBytes;
        }
        return total;
    }

    /**
     * A fraction from 0 upward: 400 of 1000 bytes gives 0.4. With no known sizes it returns 0
     * instead of dividing by zero.
     */
    public final double getProgress() {
        long bytesTotal = this.getBytesTotal();
        if (bytesTotal == 0) {
            return 0;
        }
        return (double)this.getBytesUploaded() / (double)bytesTotal;
    }

    /**
     * Listeners hear onUploadStarted before the server request is made.
     */
    public final void startSession() {
        this.status = UploadStatus.STARTED;
        Iterator<UploadObserver> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onUploadStarted(this);
        }
        JSONObject jsonObject = new JSONObject();
        // Items are built only once, so a restored or restarted session reuses its existing list.
        if (this.items.size() == 0) {
            UploadItem uploadItem;
            ClipType clipType = this.asset.getMainClipType();
            Session session = this.asset;
            ClipType extraClipType = null;
            // Besides the main clip, at most one camera or microphone track is uploaded.
            if (clipType == ClipType.SCREEN_TRIMMED) {
                // A trimmed screen clip pairs only with a trimmed camera or microphone track,
                // camera first. Any other main clip pairs with a raw camera or microphone track,
                // also camera first.
                if (session.clips.containsKey(ClipType.CAMERA_TRIMMED) && session.getFiles(ClipType.CAMERA_TRIMMED).size() > 0) {
                    extraClipType = ClipType.CAMERA_TRIMMED;
                } else if (session.clips.containsKey(ClipType.MICROPHONE_TRIMMED) && session.getFiles(ClipType.MICROPHONE_TRIMMED).size() > 0) {
                    extraClipType = ClipType.MICROPHONE_TRIMMED;
                }
            } else if (session.clips.containsKey(ClipType.CAMERA) && session.getFiles(ClipType.CAMERA).size() > 0) {
                extraClipType = ClipType.CAMERA;
            } else if (session.clips.containsKey(ClipType.MICROPHONE) && session.getFiles(ClipType.MICROPHONE).size() > 0) {
                extraClipType = ClipType.MICROPHONE;
            }
            // The thumbnail is added only when there is a main clip; with no main clip, only the
            // extra track, if any, is uploaded.
            if (clipType != null) {
                uploadItem = new UploadItem(this, clipType);
                uploadItem.observer = this.getInternalListener();
                this.items.add(uploadItem);
                if (session.getFiles(ClipType.THUMBNAIL).size() > 0) {
                    uploadItem = new UploadItem(this, ClipType.THUMBNAIL);
                    uploadItem.observer = this.getInternalListener();
                    this.items.add(uploadItem);
                }
            }
            if (extraClipType != null) {
                uploadItem = new UploadItem(this, extraClipType);
                uploadItem.observer = this.getInternalListener();
                this.items.add(uploadItem);
            }
        }
        // JSON errors are ignored, so the request may carry a partial body.
        try {
            jsonObject.put("id", this.asset.id);
            jsonObject.put("client_metadata", this.asset.metadata);
            jsonObject.put("developer_metadata", this.asset.developerMetadata);
            JSONArray jsonArray = new JSONArray();
            Iterator<UploadItem> itemIterator = this.items.iterator();
            while (itemIterator.hasNext()) {
                String identifier = itemIterator.next().file.identifier;
                jsonArray.put(identifier);
            }
            jsonObject.put("files", jsonArray);
        }
        catch (JSONException e) {
        }
        ApiClient.request(ApiClient.HttpMethod.POST, "/sessions", jsonObject, new JsonObjectListener(){

            @Override
            public final void onProgress(long bytes) {
            }

            // Uploads start only after the server returns session data; each item's upload() picks
            // the fresh or resumed path from its own status.
            @Override
            public final void onSuccess(JSONObject response) {
                UploadSession.this.uploadSessionData = new UploadSessionData(response);
                for (UploadObserver uploadObserver : UploadSession.this.listeners) {
                    uploadObserver.onUploadSessionReceived(UploadSession.this);
                }
                for (UploadItem uploadItem : UploadSession.this.items) {
                    uploadItem.upload();
                }
            }

            // Failure is reported to listeners only; status stays STARTED and no item is started.
            @Override
            public final void onError(Exception exception) {
                for (UploadObserver uploadObserver : UploadSession.this.listeners) {
                    uploadObserver.onUploadFailed(UploadSession.this, exception);
                }
            }
        });
    }

    /**
     * Detaches the items as well, so their events reach nobody; getInternalListener does not
     * reattach existing items later.
     */
    public final void clearListeners() {
        this.listeners.clear();
        Iterator<UploadItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().observer = null;
        }
    }

    public final void addListener(UploadObserver uploadObserver) {
        this.listeners.add(uploadObserver);
    }

    /**
     * Constants are persisted by name, so renaming one, INTIAL included, breaks restoring saved
     * JSON.
     */
    public static enum UploadStatus {
        INTIAL,
        STARTED,
        UPLOADING,
        RESUMED,
        COMPLETED,
        FAILED;
    }

}
