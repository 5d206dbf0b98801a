/*
 * Checks the Drive backup screen and DriveServiceHelper. Each test reaches the screen from
 * settings, answers its account picker with a result intent, and then presses the backup or
 * restore button. Uploads finish off the main thread, so the test polls for a toast and waits on
 * Task results with sleeps, each capped at 500 tries of 10 ms. A separate Drive client with the
 * same scope lists and downloads what the app uploaded, in the folder named by the drive.folder
 * property; pointing that property at a plain file makes uploads fail.
 */
package com.brisatec.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupGoogleActivityTest extends AppTestBase {
    /** The Drive that the app uploads to, built as the app builds it after sign-in. */
    private Drive drive() {
        // Requests only the DRIVE_FILE scope, which covers files the app itself creates.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
                Collections.singleton(DriveScopes.DRIVE_FILE));
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }

    private BackupGoogleActivity openGoogleBackup(MainActivity main) {
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.txv_google_backup).performClick();
        return next(settings, BackupGoogleActivity.class);
    }

    /** Answers the sign-in that the screen started; a null account cancels it. */
    private void signIn(BackupGoogleActivity google, String account) {
        ShadowActivity.IntentForResult request = shadowOf(google).getNextStartedActivityForResult();
        // A null account becomes RESULT_CANCELED; the account-name extra is still attached and
        // holds null.
        shadowOf(google).receiveResult(request.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        // Runs the work posted to the main looper, so the sign-in result is handled before the
        // test goes on.
        idle();
    }

    private static void waitForToast() throws InterruptedException {
        // Gives up after about five seconds, so the assertion that follows fails on a null toast
        // text instead of hanging.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static <T> T await(Task<T> task) throws Exception {
        // Sleeps without idling the looper; a task still running after 500 tries is treated as
        // failed by the next line.
        for (int i = 0; i < 500 && !task.isComplete(); i++) Thread.sleep(10);
        if (!task.isSuccessful()) throw task.getException();
        return task.getResult();
    }

    @Test
    public void backupUploadsTheDatabaseAfterSignInAndKeepsTheDate() throws Exception {
        insertMemo("kept", "p", "d", "kept");
        MainActivity main = startMain();
        BackupGoogleActivity google = openGoogleBackup(main);
        // Before any backup, the date row is hidden.
        assertEquals(View.GONE, google.findViewById(R.id.ll_backup_date).getVisibility());
        signIn(google, "memo@example.com");

        google.findViewById(R.id.btn_google_backup).performClick();
        waitForToast();
        assertEquals(context.getString(R.string.setting_backup_success), ShadowToast.getTextOfLatestToast());
        // Exactly one file must be in Drive after a single upload.
        List<File> files = drive().files().list().execute().getFiles();
        assertEquals(1, files.size());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The uploaded file's name carries today's date as yyyy-MM-dd, so the test builds that
        // date the same way in the default locale.
        assertEquals("brisatec_memo_db_" + today + ".db", files.get(0).getName());
        try (InputStream in = drive().files().get(files.get(0).getId()).executeMediaAsInputStream()) {
            assertArrayEquals(Files.readAllBytes(context.getDatabasePath("brisatec_memo_db.db").toPath()),
                    in.readAllBytes());
        }
        assertEquals(View.VISIBLE, google.findViewById(R.id.ll_backup_date).getVisibility());
        String date = text(google.getWindow().getDecorView(), R.id.txv_last_back_date);
        // Only the yyyy-MM-dd prefix of the shown date is checked.
        assertTrue(date.startsWith(today));

        // A newly opened screen must show the date saved by the upload above.
        BackupGoogleActivity again = openGoogleBackup(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_backup_date).getVisibility());
        assertEquals(date, text(again.getWindow().getDecorView(), R.id.txv_last_back_date));
    }

    @Test
    public void buttonsDoNothingWithoutSignInAndAFailedUploadShowsTheFailure() throws Exception {
        BackupGoogleActivity google = openGoogleBackup(startMain());
        signIn(google, null);
        // Drains the queue of activities started for a result, so the later null check sees only
        // what the buttons start.
        while (shadowOf(google).getNextStartedActivityForResult() != null) {
            // the permission request
        }
        google.findViewById(R.id.btn_google_backup).performClick();
        google.findViewById(R.id.btn_google_restore).performClick();
        // Without a signed-in account, neither button may start a picker, show the loading view or
        // upload a file.
        assertEquals(null, shadowOf(google).getNextStartedActivityForResult());
        assertEquals(View.GONE, google.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(Collections.emptyList(), drive().files().list().execute().getFiles());

        google = openGoogleBackup(startMain());
        // Set after the screen opens but before the upload, so the upload targets a file instead
        // of a folder and fails.
        System.setProperty("drive.folder", temp.newFile("not-a-folder").getPath());
        signIn(google, "memo@example.com");
        google.findViewById(R.id.btn_google_backup).performClick();
        waitForToast();
        assertEquals(context.getString(R.string.setting_backup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, google.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void restoreReplacesTheDatabaseWithThePickedFile() throws Exception {
        insertMemo("kept", "p", "d", "kept");
        java.io.File picked = temp.newFile("picked.db");
        // Snapshots the database while it holds only "kept"; the picker returns this copy later.
        Files.copy(context.getDatabasePath("brisatec_memo_db.db").toPath(), picked.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        insertMemo("later", "p", "d", "later");
        MainActivity main = startMain();
        BackupGoogleActivity google = openGoogleBackup(main);
        signIn(google, "memo@example.com");

        google.findViewById(R.id.btn_google_restore).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(google).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        java.nio.file.Path database = context.getDatabasePath("brisatec_memo_db.db").toPath();
        byte[] before = Files.readAllBytes(database);
        // A URI to a file that does not exist must fail the restore and leave the database bytes
        // unchanged.
        shadowOf(google).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new java.io.File(picked.getParent(), "missing.db"))));
        assertEquals(context.getString(R.string.setting_restore_failed), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, Files.readAllBytes(database));
        shadowOf(google).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(context.getString(R.string.setting_restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        // A successful restore also sets RESULT_OK with a "result" extra equal to
        // Define.BACKUP_CHANGED.
        assertEquals(Define.BACKUP_CHANGED, shadowOf(google).getResultIntent().getIntExtra("result", 0));

        google.findViewById(R.id.imgbtn_back).performClick();
        assertEquals(Collections.singletonList("kept|p|d"), rows(backToMain()));
    }

    @Test
    public void helperReadsSavesListsAndOpensFiles() throws Exception {
        DriveServiceHelper helper = new DriveServiceHelper(drive(), context);
        // createFile is expected to upload this file from the cache directory; readFile then
        // returns its two lines unchanged.
        Files.write(new java.io.File(context.getCacheDir(), "brisatec_memo_db.db").toPath(),
                "first\nsecond".getBytes(StandardCharsets.UTF_8));
        String id = await(helper.createFile());

        Pair<String, String> read = await(helper.readFile(id));
        // readFile returns a name and text pair, and the name starts with the database prefix.
        assertTrue(read.first.startsWith("brisatec_memo_db_"));
        assertEquals("first\nsecond", read.second);
        // saveFile replaces both the name and the content, which the next read checks.
        await(helper.saveFile(id, "notes.txt", "new text"));
        assertEquals(Pair.create("notes.txt", "new text"), await(helper.readFile(id)));
        assertEquals(id, await(helper.queryFiles()).getFiles().get(0).getId());
        // The listing holds one file: the one just created and renamed.
        assertEquals(1, await(helper.queryFiles()).getFiles().size());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "picked.txt");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/");
        // Inserts a file into MediaStore's external collection, so its content URI can be opened
        // the way a picked document would be.
        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write("a\nb".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(Pair.create("picked.txt", "a\nb"),
                await(helper.openFileUsingStorageAccessFramework(context.getContentResolver(), uri)));
    }
}
