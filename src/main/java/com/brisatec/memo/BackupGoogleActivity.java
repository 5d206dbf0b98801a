/*
 * Backs up the memo database to Google Drive and restores it from a document the user picks. On
 * creation it sets the toolbar theme, shows the last backup time stored in shared preferences,
 * asks for storage permissions and starts Google sign-in. mDriveServiceHelper exists only after
 * sign-in succeeds, so the backup and restore buttons do nothing until then. A backup first copies
 * the database file to a local location and then starts the helper's createFile task, whose
 * outcome updates the screen. A restore overwrites the local database file with the picked
 * document's bytes and sets a result for the calling screen.
 */
package com.brisatec.memo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BackupGoogleActivity extends AppCompatActivity {

    /**
     * saveFolder and fileName form the external backup path in backupDB, and fileName also names
     * the cache copy in backupDBCacheDir; packageName builds the source path under the data
     * directory.
     */
    String saveFolder = Define.BACKUP_DIR;
    String fileName = "brisatec_memo_db.db";
    String packageName = "com.brisatec.memo";
    boolean restoreFlag = false;
    TextView txvLastBackupDate;
    Toolbar toolbar;
    Button btnBackup;
    Button btnRestore;
    ImageButton ibtnBackKey;
    LinearLayout llBackupDate;
    LinearLayout llLoading;

    /**
     * Tag used by the sign-in, picker and Drive log lines.
     */
    private static final String TAG = "CreateFileActivity";
    /**
     * Request codes that let onActivityResult tell the sign-in result from the document-picker
     * result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

    /**
     * Null until handleSignInResult succeeds; createFile, openFilePicker and
     * openFileFromFilePicker all return without doing anything while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Set back to null by setReadOnlyMode after a successful restore.
     */
    private String mOpenFileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("sinwhod", "onCreate google drive");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_google_drive);

        toolbar = findViewById(R.id.toolbar);
        ibtnBackKey = findViewById(R.id.imgbtn_back);
        btnBackup = findViewById(R.id.btn_google_backup);
        btnRestore = findViewById(R.id.btn_google_restore);
        txvLastBackupDate = findViewById(R.id.txv_last_back_date);
        llBackupDate = findViewById(R.id.ll_backup_date);
        llLoading = findViewById(R.id.ll_loading);

        // The permission request is asynchronous, so onCreate carries on with init and sign-in
        // whatever the user answers.
        checkPermission();
        // init must run after the toolbar lookup above because it sets the toolbar background.
        init();

        SharedPreferences pref = getSharedPreferences("brisatec_memo", Context.MODE_PRIVATE);
        txvLastBackupDate.setText(pref.getString("googleLastBackupDate", ""));

        // An empty stored value means no Drive backup has succeeded yet, so the date row stays
        // hidden until successBackup shows it.
        if (pref.getString("googleLastBackupDate", "").equals("")) {
            llBackupDate.setVisibility(View.GONE);
        }

        // Sign-in starts every time this screen opens; its result arrives in onActivityResult
        // under REQUEST_CODE_SIGN_IN.
        requestSignIn();

        ibtnBackKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressBackButton();
            }
        });
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod", "구글 백업 버튼 클릭");
                createFile();
            }
        });
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only RESULT_OK with non-null data is acted on; a cancelled sign-in leaves the helper
        // null, and a cancelled pick changes nothing.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;

            case REQUEST_CODE_OPEN_DOCUMENT:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    Log.i("sinwhod", "선택 uri = " + uri);
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                        Log.i("sinwhod", "파일 선택");
                    }
                }
                break;
        }

        // Every result, including these two codes, is also passed to the superclass after local
        // handling.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // Asks for the account email plus the Drive file scope, which limits Drive access to files
        // this app creates or the user opens with it.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Resolves the signed-in account asynchronously. On success it builds a credential for the
     * same DRIVE_FILE scope bound to that account, builds a Drive client with the Android HTTP
     * transport and Gson, and wraps it in the helper. On failure it only logs the error, so the
     * helper stays null and both buttons remain inert.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(TAG, "Signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Drive API Migration")
                                    .build();

                    // The DriveServiceHelper encapsulates all REST API and SAF functionality.
                    // Its instantiation is required before handling any onClick actions.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService, getApplicationContext());
                    Log.i("CreateFileActivity", "handleSignInResult = " + result);
                })
                .addOnFailureListener(exception -> Log.e(TAG, "Unable to sign in.", exception));
    }

    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening file picker.");

            // The picker intent comes from the helper; the picked Uri returns through
            // onActivityResult under REQUEST_CODE_OPEN_DOCUMENT.
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();

            // The result of the SAF Intent is handled in onActivityResult.
            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }

    /**
     * Overwrites the live database file in place. The path is the database path for
     * "brisatec_memo_db" plus ".db", the same file name Contents opens with its helper.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening " + uri.getPath());

            ContentResolver resolver = getContentResolver();
            File currentDB = new File(getDatabasePath("brisatec_memo_db").toString() + ".db");
            byte[] buffer = new byte[1024];

            // The picked document is opened first, so a document that can't be opened leaves the
            // database untouched.
            try (InputStream is = Objects.requireNonNull(resolver.openInputStream(uri));
                 OutputStream outputStream = new FileOutputStream(currentDB)) {

                int length;
                // Copies in 1024-byte chunks until read returns no bytes. For example, a 2500-byte
                // backup is written as 1024, 1024 and 452 bytes, and the next read returns -1 and
                // ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                //복원 성공
                setReadOnlyMode();
                // Result extra 150 and the static MainActivity.isRestore flag tell the calling
                // screen that a restore happened.
                Intent intent = new Intent();
                intent.putExtra("result", Define.BACKUP_CHANGED);
                setResult(RESULT_OK, intent);
                MainActivity.isRestore = true;
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_success), Toast.LENGTH_SHORT).show();
            } catch (Exception e) { //복원 실패
                Log.i("sinwhod", "error1 = " + e);
                Toast.makeText(getApplicationContext(), getString(R.string.setting_restore_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setReadOnlyMode() {
        mOpenFileId = null;
    }

    /**
     * Used by both the toolbar back button and the system back key, so both close the screen with
     * the same slide animation.
     */
    void pressBackButton() {
        Log.i("sinwhod", "백버튼 클릭");
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    //외부 저장소 백업 폴더에 DB 복사
    void backupDB(){
        //메인 폴더 만들기
        File mPath = new File(Environment.getExternalStorageDirectory(), Define.BACKUP_DIR);
        if(!mPath.exists()){
            mPath.mkdir();
            Log.i("sinwhod", "폴더 만듬" + mPath);
        } else {
            Log.i("sinwhod", "폴더 있음" + mPath);
        }

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            Log.i("sinwhod", "sd = " + sd);
            Log.i("sinwhod", "data = " + data);

            if (sd.canWrite()) {
                // java.io.File collapses the doubled slashes, so this resolves to
                // data/<package>/databases/<fileName> under the data directory.
                String currentDBPath = "//data//" + packageName + "//databases//" + fileName; //원래있는 위치
                String backupDBPath = "//"+saveFolder+"//"+fileName; //백업할 위치
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                Log.i("sinwhod", "backupDBPath = " + backupDBPath);

                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies src.size() bytes starting at position 0; FileOutputStream has already
                    // truncated any earlier backup of the same name.
                    dst.transferFrom(src, 0, src.size()); // 복사 옮기고
                }

                //미디어 스캐닝
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ sd +"//"+saveFolder+"//" + fileName)));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패 " + e);
        }
    }

    /**
     * Copies the database to a local backup location and uploads it to the user's Drive.
     */
    private void createFile() {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Creating a file.");
            // The loading overlay is hidden again only by successBackup or failedBackup.
            llLoading.setVisibility(View.VISIBLE);


            // API 29 and above copy into the app cache directory; older versions copy to the
            // external backup folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i("sinwhod", "Q 이상");
                backupDBCacheDir();
            } else {
                backupDB();
            }

            // A failure in the local copy above only shows a toast, and the Drive task still
            // starts. Its success listener ignores the returned handle.
            mDriveServiceHelper.createFile()
                    .addOnSuccessListener(documentHandle -> successBackup())
                    .addOnFailureListener(exception -> failedBackup(exception));
        }
    }

    /**
     * Records the backup time in the "yyyy-MM-dd kk:mm:ss" format, where kk runs 01–24, so
     * midnight shows as 24. It shows the time on screen, saves it under the same preference key
     * onCreate reads, and clears the loading overlay.
     */
    public void successBackup(){
        //백업한 날짜 기록하기
        Date mReDate = new Date();
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        String createDate = mFormat.format(mReDate);

        llBackupDate.setVisibility(View.VISIBLE);
        txvLastBackupDate.setText(createDate);

        SharedPreferences preferences = getSharedPreferences("brisatec_memo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("googleLastBackupDate", createDate);
        // commit writes synchronously, so the saved time is on disk before the toast appears.
        editor.commit();

        Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_success), Toast.LENGTH_SHORT).show();

        llLoading.setVisibility(View.GONE);
    }

    /**
     * Logs the Drive failure, shows the failure toast and hides the loading overlay; the stored
     * last-backup time is left unchanged.
     */
    public void failedBackup(Exception exception){
        Log.i("sinwhod", "백업2 = " + exception);
        Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
        llLoading.setVisibility(View.GONE);
    }

    /**
     * Does not call super; pressBackButton finishes the activity itself so the slide animation is
     * applied.
     */
    public void onBackPressed() {
        pressBackButton();
    }

    //권한 얻기
    public boolean checkPermission() {
        Log.i("sinwhod", "APIVersion = " + Build.VERSION.SDK_INT);
        //권한이 있는 경우
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            Log.i("sinwhod", "Permission is granted");
            return true;
        } else {
            //권한 요청
            Log.i("sinwhod", "Permission is revoked");
            //퍼미션 권한 요청
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    Define.PERMISSION_REQUEST_CODE);
            return false;
        }
    }

    //퍼미션 요청 후 다시 돌아온 후 처리
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Only the first grant result is checked, which is WRITE_EXTERNAL_STORAGE as listed in the
        // request. A refusal only shows a toast and does not block backup or restore.
        if (requestCode == Define.PERMISSION_REQUEST_CODE) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("sinwhod", "퍼미션 권한 얻음 = " + grantResult.length);
            } else {
                //동의하지 않음
                Log.i("sinwhod", "퍼미션 권한 얻지 못함");
                Toast.makeText(getApplicationContext(), getString(R.string.permission_backup), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps the saved theme code to a toolbar colour: 21–25 select theme1–theme5. A missing
     * preference defaults to 22 (theme2), and any other stored value falls back to theme3.
     */
    public void init(){
        SharedPreferences pref = getSharedPreferences("brisatec_memo", Context.MODE_PRIVATE);
        int choiceColor = pref.getInt("saveTheme", Define.THEME2);

        switch (choiceColor) {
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

//캐시 폴더에 DB 복사
    void backupDBCacheDir() {

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            Log.i("sinwhod", "sd = " + sd);
            Log.i("sinwhod", "data = " + data);

            Log.i("sinwhod", "canWrite = " + sd.canWrite());
            File currentDB = new File(getDatabasePath("brisatec_memo_db").toString() + ".db");
            File backupDB = new File(getCacheDir() + "/" + fileName);
            Log.i("sinwhod", "currentDB = " + currentDB);
            Log.i("sinwhod", "backupDB = " + backupDB);

            try (FileChannel src = new FileInputStream(currentDB).getChannel();
                 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                dst.transferFrom(src, 0, src.size());    //복사 옮기고
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_backup_failed), Toast.LENGTH_SHORT).show();
            Log.i("sinwhod", "btnBackup 실패11 " + e);
        }
    }

}
