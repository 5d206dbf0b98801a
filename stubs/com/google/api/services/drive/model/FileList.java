/*
 * Stand-in for the Google Drive API client (com.google.api.services.drive). Google's Drive servers
 * can't be had here, so this is a small working replacement that keeps the files in a local folder.
 */
package com.google.api.services.drive.model;

import java.util.List;

public class FileList {
    private List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
