/*
 * Stand-in for the Google Drive API client (com.google.api.services.drive). Google's Drive servers
 * can't be had here, so this is a small working replacement that keeps the files in a local folder.
 */
package com.google.api.services.drive;

public class DriveScopes {
    /** Access to the files that the app creates or the user opens with it. */
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";
}
