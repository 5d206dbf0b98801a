/*
 * Stand-in for the Google Drive API client (com.google.api.services.drive). Google's Drive servers
 * can't be had here, so this is a small working replacement that keeps the files in a local folder.
 */
package com.google.api.services.drive.model;

import java.util.List;

public class File {
    private String id;
    private String name;
    private String mimeType;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /** Every file of the replacement sits at the top of the folder, so parents are not kept. */
    public File setParents(List<String> parents) {
        return this;
    }
}
