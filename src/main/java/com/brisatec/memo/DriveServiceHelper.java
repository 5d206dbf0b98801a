package com.brisatec.memo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// 구글 드라이브 백업, 복원 사용할 함수
public class DriveServiceHelper {
    /**
     * A single thread runs every Drive call off the main thread, one at a time, in the order it
     * was submitted.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    Context mContext;

    public DriveServiceHelper(Drive driveService, Context mContext) {
        mDriveService = driveService;
        this.mContext = mContext;

    }

    /**
     * Uploads the memo database file to the root of the user's My Drive and returns its file ID.
     * <p>
     * 메모 디비 파일을 사용자의 드라이브에 업로드하고 파일 ID를 리턴함
     */
    public Task<String> createFile() {
        // An IOException from execute() or the null check below fails the returned Task instead of
        // crashing.
        return Tasks.call(mExecutor, () -> {
            Date date = new Date();

            // Only the date goes into the name, so every backup made on one day is named
            // "brisatec_memo_db_<yyyy-MM-dd>.db". Drive allows duplicate names, so each backup is
            // still kept as a separate file.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String formatDate = sdfNow.format(date); //날짜 포멧은 마음대로

            // "root" is Drive's alias for the top of My Drive.
            File metadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType("application/x-sqlite3")
                    .setName(Define.DBNAME + "_" + formatDate + ".db");
            java.io.File filePath;

            // On Q and later the upload reads the copy in the app cache directory. Older versions
            // read it from BACKUP_DIR at the external storage root. The file must already exist
            // there, because FileContent only opens it during execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getBackupPath();
                filePath = new java.io.File(mContext.getCacheDir() + "/" + Define.DBNAME + ".db");
                Log.i("sinwhod", "filepath = " + filePath);
            } else {
                String path = Environment.getExternalStorageDirectory() + "//" + Define.BACKUP_DIR + "//" + Define.DBNAME + ".db"; // 내장메모리 경로 + 백업할 디비
                filePath = new java.io.File(path);
                Log.i("sinwhod", "path = " + path);

            }
            FileContent mediaContent = new FileContent("application/x-sqlite3", filePath);
            mediaContent.setType("application/x-sqlite3");

            File googleFile = mDriveService.files().create(metadata, mediaContent).execute();

            if (googleFile == null) {
                Log.i("sinwhod", "googleFile null");
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Finds DBNAME.db under Documents/BACKUP_DIR/ in MediaStore and returns its DATA path. It
     * returns null when that folder has no entries, and "" when no entry matches or any exception
     * occurs.
     */
    String getBackupPath() {
        String result = "";
        Cursor cursor = null;
        try {
            Uri collection = MediaStore.Files.getContentUri("external");
            String filterPath = "relative_path=?";
            // MediaStore stores RELATIVE_PATH with a trailing slash, and the selection is an exact
            // match, so the argument must end with "/" too.
            String[] selectPath = new String[]{Environment.DIRECTORY_DOCUMENTS + "/" + Define.BACKUP_DIR + "/"};

            ContentResolver contentResolver = mContext.getContentResolver();
            cursor = contentResolver.query(collection, null, filterPath, selectPath, null);

            if (cursor.getCount() == 0) {
                return null;
            }

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                Log.i("sinwhod", "filename = " + name);
                if (name.equals(Define.DBNAME + ".db")) {
                    // The OrThrow variant throws if DATA is absent, and the catch below turns that
                    // into "".
                    int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

                    result = cursor.getString(dataIndex);
                    Log.i("sinwhod", "data = " + cursor.getString(dataIndex));

                    Log.i("sinwhod", "cursor = " + cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH)));

                    break;
                }
            }
        } catch (Exception e) {
            Log.i("sinwhod", "z1111 = " + e);
            return "";
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Reads the text content of the file with the given ID and returns a pair
     * containing the file title and content as a string.
     * <p>
     * 주어진 ID의 파일 텍스트 콘텐츠를 읽고 파일 제목이 들어 있는 쌍을 반환하고
     * 콘텐츠를 문자열로 가져옴
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        // This makes two requests: one for metadata (the name) and one for media (the bytes).
        return Tasks.call(mExecutor, () -> {
            // Retrieve the metadata as a File object.
            String name = mDriveService.files().get(fileId).execute().getName();
            Log.i("sinwhod", "aaa= " + name);

            // Stream the file contents to a String.
            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder stringBuilder = new StringBuilder();

                char[] chunk = new char[1024];
                int count;
                // Reads every character, line terminators included. The reader uses the platform
                // default charset.
                while ((count = reader.read(chunk)) != -1) {
                    stringBuilder.append(chunk, 0, count);
                }
                String contents = stringBuilder.toString();

                return Pair.create(name, contents);
            }
        });
    }

    /**
     * Updates the file identified by {@code fileId} with the given {@code name} and {@code content}.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        // This replaces both the file name and its whole content, stored as text/plain. null is
        // the only value a Void Task can return.
        return Tasks.call(mExecutor, () -> {
            // Create a File containing any metadata changes.
            File metadata = new File().setName(name);

            // Convert content to an AbstractInputStreamContent instance.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

            // Update the metadata and contents.
            mDriveService.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }

    /**
     * Returns a {@link FileList} containing all the visible files in the user's My Drive.
     *
     * <p>
     * 사용자의 드라이브에서 모든 파일을 포함하는 Filelist를 return한다.
     */
    public Task<FileList> queryFiles() {
        // The "drive" space covers My Drive only. Only the first page of results is returned,
        // because no page token is followed.
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("drive").execute());
    }

    /**
     * Returns an {@link Intent} for opening the Storage Access Framework file picker.
     * <p>
     * Storage Access Framework : 파일을 열거나 만들때 사용하는 API
     * SAF 사용 시 매니페스트에 권한 요청할 필요가 없다. 파일 선택기를 통해 사용자가 자동으로 open 한다.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker only offers documents whose MIME type matches this exactly.
        intent.setType("application/x-sqlite3");

        return intent;
    }

    /**
     * Opens the file at the {@code uri} returned by a Storage Access Framework {@link Intent}
     * created by {@link #createFilePickerIntent()} using the given {@code contentResolver}.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String fileName = null;
            // Retrieve the document's display name from its metadata.

            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {

                // A null or empty cursor fails the Task with an IOException before any content is
                // read.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    fileName = cursor.getString(nameIndex);
                    Log.i("sinwhod", "openFileUsingStorageAccessFramework = " + nameIndex);

                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }
            // Read the document's contents as a String.
            String content;
            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] chunk = new char[1024];
                int count;
                // Line terminators are kept here too.
                while ((count = reader.read(chunk)) != -1) {
                    stringBuilder.append(chunk, 0, count);
                }
                content = stringBuilder.toString();
            }
            return Pair.create(fileName, content);
        });
    }
}
