/*
 * Copies the app's SQLite database file out to shared storage and back again, for backup and
 * restore. On Android Q and later, backup writes through MediaStore into Documents/BACKUP_DIR. It
 * reuses the entry found by getBackupUri when there is one. Restore on those versions lets the
 * user pick a file, and onActivityResult does the copy. Older versions copy straight between the
 * data directory and the external storage root. A backup that succeeds stores its time under
 * "lastBackupDate" in the "saveDate" preferences, shown on the next open, while restoreFlag goes
 * back to the caller as "isRefresh" when the screen closes.
 */
package com.brisatec.memo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupActivity extends AppCompatActivity {
    LinearLayout llBackup, llRestore;
    ImageButton ibtnBackKey;
    TextView txvBackup, txvLastBackupDate;
    Toolbar toolbar;
    /**
     * Becomes true once the restore row is clicked, and pressBackButton returns it to the caller
     * as the "isRefresh" extra.
     */
    boolean restoreFlag = false;
    /**
     * Name without extension: ".db" is added both for the MediaStore display name and for the
     * local file path, giving brisatec_memo_db.db, the same name the pre-Q paths spell out.
     */
    String dbName = "brisatec_memo_db";

    @Override
    public void onBackPressed() {
        pressBackButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        txvBackup = findViewById(R.id.txv_backup);
        llBackup = findViewById(R.id.ll_backup);
        llRestore = findViewById(R.id.ll_restore);
        txvLastBackupDate = findViewById(R.id.txv_last_back_date);
        ibtnBackKey = findViewById(R.id.imgbtn_back);
        toolbar = findViewById(R.id.toolbar);
        // Only asks for permission; onCreate carries on at once, and the user's answer arrives
        // later in onRequestPermissionsResult.
        checkPermission();
        init();

        // mkdir makes only the last folder level and its result is ignored, so a failed create
        // surfaces only later as a failed backup.
        File file = new File(Environment.getExternalStorageDirectory(), Define.BACKUP_DIR);
        if (!file.exists()) {
            file.mkdir();
            Log.i("sinwhod", "폴더 만듦" + file);
        } else {
            Log.i("sinwhod", "폴더 있음" + file);
        }

        SharedPreferences pref = getSharedPreferences("saveDate", MODE_PRIVATE);
        // Shows an empty label until a backup has succeeded at least once.
        txvLastBackupDate.setText(pref.getString("lastBackupDate", ""));

        llBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod", "백업하기 리니어 글자 클릭");

                // From API 29 (Q) the MediaStore path is used; earlier versions write the file
                // directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    Log.i("sinwhod", "q");
                    backupDBApi29();
                }else {
                    backupDB();
                }
            }
        });

        llRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod", "복원하기 클릭");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    restoreDBApi29();
                } else {
                    restoreDB();
                }
                // Set as soon as restore starts, so on Q it is already true while the picker is
                // open, and also when the restore fails or is cancelled.
                restoreFlag = true;
            }
        });

        ibtnBackKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBackButton();
            }
        });
    }

    /**
     * Copies the backup file over the live database file, the reverse of backupDB. java.io.File
     * collapses the doubled slashes, so the target resolves to
     * /data/data/com.brisatec.memo/databases/brisatec_memo_db.db under the data directory.
     */
    void restoreDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            // When external storage is not writable nothing is copied, no toast shows and
            // MainActivity.isRestore keeps its old value.
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + "com.brisatec.memo"
                        + "//databases//" + "brisatec_memo_db.db";
                String backupDBPath = "//brisatecMemo//brisatec_memo_db.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                Log.i("sinwhod", "db = "+backupDBPath);

                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    // The FileOutputStream has already truncated the database file, so after this
                    // copy it holds exactly the backup's bytes.
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();
                MainActivity.isRestore = true; //복원 성공 시 true
            }
        } catch (Exception e) {
            MainActivity.isRestore = false; //복원 실패 시 false
            Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies the live database file to brisatecMemo/brisatec_memo_db.db under external storage,
     * then records and shows the backup time.
     */
    void backupDB() {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), Define.BACKUP_DIR);
            if (!file.exists()) {
                file.mkdir();
                Log.i("sinwhod", "폴더 만듦" + file);
            } else {
                Log.i("sinwhod", "폴더 있음" + file);
            }

            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            Log.i("sinwhod", "sd = " + sd);
            Log.i("sinwhod", "data = " + data);
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + "com.brisatec.memo"
                        + "//databases//" + "brisatec_memo_db.db";
                String backupDBPath = "//brisatecMemo//brisatec_memo_db.db";

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                Log.i("sinwhod", "backupDBPath = " + backupDBPath);

                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_success), Toast.LENGTH_SHORT).show();
                Log.i("sinwhod", "file = " + "file://" + sd + "/brisatec_memo_db.db");

                // Asks the media scanner to index the new file so it appears to other apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sd + "//brisatecMemo//brisatec_memo_db.db"));
                sendBroadcast(intent);
                //백업 완료되면 txv 상단에 마지막 백업 일시 표시하기
                Date date = new Date();
                // "kk" is the hour in the range 1–24, so a backup at 00:05:09 shows as "24:05:09"
                // rather than "00:05:09".
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
                String strDate = sdfNow.format(date);
                txvLastBackupDate.setText(strDate);
                //마지막 백업 일시 저장
                SharedPreferences pref = getSharedPreferences("saveDate", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lastBackupDate", strDate);
                // commit writes synchronously; backupDBApi29 uses apply, which writes in the
                // background.
                editor.commit();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "backup 실패 " + e);
        }
    }

    void pressBackButton() {
        // Always finishes with RESULT_OK; the caller tells a restore apart only through the
        // "isRefresh" extra.
        Log.i("sinwhod", "백버튼 클릭");
        Intent intent = new Intent();
        intent.putExtra("isRefresh", restoreFlag);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Called after finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    //*****************************메인 메소드 끝**********************************************************************************************
//권한 관련

    public boolean checkPermission() {
        // Returns true only when both storage permissions are already granted; otherwise it
        // requests both and returns false. onCreate ignores the value.
        Log.i("sinwhod", "APIVersion = " + Build.VERSION.SDK_INT);
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.i("sinwhod", "Permission is granted");
            return true;

        } else {
            Log.i("sinwhod", "Permission is revoked");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Define.PERMISSION_REQUEST_CODE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Define.PERMISSION_REQUEST_CODE) {
            // Only the first result, the write permission, is checked; an empty array from a
            // cancelled request counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("sinwhod", "퍼미션 권한 얻음 = " + grantResults.length);
            } else {
                Log.i("sinwhod", "퍼미션 권한 얻지 못함");
                Toast.makeText(getApplicationContext(), getString(R.string.permission_backup), Toast.LENGTH_SHORT).show();
            }
        }

    }


    public void init() {
        // Colours the toolbar from the saved theme: THEME2 when none was saved, and theme3 for any
        // value outside the five known themes.
        SharedPreferences pref = getSharedPreferences("brisatec_memo", MODE_PRIVATE);
        int saveLastTheme = pref.getInt("saveTheme", Define.THEME2);
        switch (saveLastTheme) {
            case Define.THEME1:
                toolbar.setBackgroundResource(R.color.theme1);
                break;
            case Define.THEME2:
                toolbar.setBackgroundResource(R.color.theme2);
                break;
            case Define.THEME3:
                toolbar.setBackgroundResource(R.color.theme3);
                break;
            case Define.THEME4:
                toolbar.setBackgroundResource(R.color.theme4);
                break;
            case Define.THEME5:
                toolbar.setBackgroundResource(R.color.theme5);
                break;
            default:
                toolbar.setBackgroundResource(R.color.theme3);
                break;
        }
    }

    Uri getBackupUri() {
        Cursor cursor = null;
        try {
            Uri mediaContentUri = MediaStore.Files.getContentUri("external");

            String selections = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";

            // Must match, character for character, the RELATIVE_PATH written in backupDBApi29,
            // because "=?" is an exact comparison.
            String[] selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS + "/" + Define.BACKUP_DIR + "/"};

            cursor = this.getContentResolver().query(
                    mediaContentUri, null, selections, selectionArgs, null
            );
            if (cursor.getCount() == 0) {
                return null;
            } else {
                Uri fineUri = null;
                int columnIndexID = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int columnIndexName = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(columnIndexName);
                    Log.i("sinwhod", "filename = " + fileName);
                    // Other files in the same folder are skipped; only the exact name matches.
                    if (fileName.equals(dbName + ".db")) {
                        long id = cursor.getLong(columnIndexID);
                        fineUri = ContentUris.withAppendedId(mediaContentUri, id);
                        break;
                    }
                }
                if (fineUri != null) return fineUri;
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every exit, the early returns included, so the cursor is always closed.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Writes the local database file into the shared Documents backup folder through MediaStore,
     * then saves the backup time just as backupDBApi29's pre-Q counterpart does.
     */
    void backupDBApi29() {
        try {


            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, dbName + ".db");
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/x-sqlite3");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + Define.BACKUP_DIR + "/");

            Uri collection = getBackupUri();
            Uri item;
            // values are used only when a new row is inserted; an existing entry keeps its name
            // and path and only its contents are replaced.
            if (collection == null) {
                collection = MediaStore.Files.getContentUri("external");
                item = getContentResolver().insert(collection, values);
            } else {
                item = collection;
            }
            // Local database file: getDatabasePath(dbName) with ".db" added, the same file that
            // onActivityResult overwrites when restoring.
            File dbFile = new File(getDatabasePath(dbName).toString() + ".db");

            // "wt" truncates, so an earlier, larger backup leaves no bytes behind.
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(item, "wt", null);
                 FileChannel source = new FileInputStream(dbFile).getChannel();
                 FileChannel destination = new FileOutputStream(pfd.getFileDescriptor()).getChannel()) {
                destination.transferFrom(source, 0, source.size());
            }

            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_success), Toast.LENGTH_SHORT).show();

            //백업 완료되면 txv 상단에 마지막 백업 일시 표시하기
            Date date = new Date();
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
            String strDate = sdfNow.format(date);
            txvLastBackupDate.setText(strDate);

            //마지막 백업 일시 저장
            SharedPreferences pref = getSharedPreferences("saveDate", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("lastBackupDate", strDate);
            // apply returns at once; the label already shows the new time.
            editor.apply();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패 " + e);
        }
    }


    /**
     * Opens the system document picker with any type allowed. The chosen file arrives in
     * onActivityResult under RESTORE_REQUEST_CODE, so nothing is copied here.
     */
    void restoreDBApi29() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, Define.RESTORE_REQUEST_CODE);

    }

    public String getPathFromUri(final Uri uri) {
        // Reads the "_data" column from the first row of the uri's query.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToNext();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();

        return path;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("sinwhod", "onActivityResult");
        // A cancelled picker returns a code other than RESULT_OK, so nothing is copied or shown.
        if (requestCode == Define.RESTORE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Log.i("sinwhod", "onActivityResult ok");

            // A document uri may hold an id rather than the file name, so the picked document's
            // display name is asked for, and the uri itself serves where there is none.
            String pickedName = data.getData().toString();
            try (Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) pickedName = cursor.getString(0);
            }
            // The check is a substring match, so "old_brisatec_memo_db.db" is accepted while
            // "brisatec_memo_db (1).db" is rejected with the failure toast.
            if (!pickedName.contains("brisatec_memo_db.db")) {
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
            } else {
                try {

                    // Same local file that backupDBApi29 reads, so the picked file replaces the
                    // live database.
                    File dbFile = new File(getDatabasePath(dbName).toString() + ".db");
                    Log.i("sinwhod", "1");

                    Uri uri = data.getData();
                    try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r", null);
                         FileChannel source = new FileInputStream(pfd.getFileDescriptor()).getChannel();
                         FileChannel destination = new FileOutputStream(dbFile).getChannel()) {
                        Log.i("sinwhod", "2 = " + uri);
                        destination.transferFrom(source, 0, source.size());
                        Log.i("sinwhod", "3");

                        destination.transferFrom(source, 0, source.size());
                        Log.i("sinwhod", "4");
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();
                    MainActivity.isRestore = true; //복원 성공 시 true
                    // Set here as well, so closing the screen after a successful restore tells the
                    // caller to refresh.
                    restoreFlag = true;
                } catch (Exception e) {
                    Log.i("sinwhod", "e = " + e);
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
