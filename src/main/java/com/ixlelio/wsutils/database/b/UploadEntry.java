/*
 * Holds one queued upload as a mutable record. The constructor fixes the container and type, and
 * setters change the id, state, media path, autofeature, description and creation time. Every
 * string input that is null is replaced by a default, so no string getter returns null.
 */
package com.ixlelio.wsutils.database.b;

import java.io.File;

/**
 * One entry of the upload queue: a picture (type "PIC") or video ("VID") waiting to be sent to a
 * container, with its state. Entries that reached the server leave the queue.
 */
public class UploadEntry {
    private static final String TAG = "com.ixlelio.wsutils.database.b.UploadEntry";

    public static final String TYPE_PICTURE = "PIC";
    public static final String TYPE_VIDEO = "VID";

    public static final int STATE_FAILED = 1;
    public static final int STATE_QUEUED = 2;
    public static final int STATE_UPLOADING = 3;

    private long id;
    private String container;
    private String type;
    private int state = STATE_QUEUED;
    private String media = "";
    private String autofeature = "0";
    private String description = "";
    /**
     * Defaults to the moment the object is built, in epoch milliseconds, until setCreated replaces
     * it.
     */
    private long created = System.currentTimeMillis();

    /**
     * Type strings other than null are kept as given and are not checked against TYPE_PICTURE or
     * TYPE_VIDEO.
     */
    public UploadEntry(String container, String type) {
        this.container = container == null ? "" : container;
        this.type = type == null ? TYPE_PICTURE : type;
    }

    public long getId() {
        // Stays 0 until setId assigns a value.
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContainer() {
        return container;
    }

    public String getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public File getMedia() {
        // Builds a new File from the stored path on every call; with no media set, that path is
        // the empty string.
        return new File(media);
    }

    public String getMediaPath() {
        return media;
    }

    public void setMedia(File file) {
        // Only the absolute path is stored, so a relative file is resolved against the working
        // directory at the moment of this call.
        this.media = file == null ? "" : file.getAbsolutePath();
    }

    public String getAutofeature() {
        return autofeature;
    }

    public void setAutofeature(String autofeature) {
        this.autofeature = autofeature == null ? "0" : autofeature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
