/*
 * Checks the local backup screen, which is reached from the main screen through settings. A backup
 * must copy the app database byte for byte to Documents/brisatecMemo/ through MediaStore and
 * replace that entry, not duplicate it, when run again. The last-backup date it shows must survive
 * reopening the screen. A restore must reject a picked file that is not a database, accept the
 * MediaStore entry, and bring the main list back to the backed-up rows. A denied storage
 * permission must toast the same notice on both backup screens.
 */
package com.brisatec.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class BackupActivityTest extends AppTestBase {
    /**
     * The path where the backup is expected on external storage; it is compared byte for byte with
     * the live database.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(),
            "Documents/brisatecMemo/brisatec_memo_db.db");

    private BackupActivity openBackup(MainActivity main) {
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.txv_backup).performClick();
        return next(settings, BackupActivity.class);
    }

    /** Stores one memo, "kept", and backs it up from the backup screen. */
    private BackupActivity backUpOneMemo(MainActivity main) {
        // Inserted before the screen opens, so the backup holds exactly this one row.
        insertMemo("kept", "p", "d", "kept");
        BackupActivity backup = openBackup(main);
        backup.findViewById(R.id.ll_backup).performClick();
        return backup;
    }

    @Test
    public void backupWritesTheDatabaseThroughMediaStoreAndKeepsTheDate() throws Exception {
        MainActivity main = startMain();
        BackupActivity backup = backUpOneMemo(main);

        assertEquals(context.getString(R.string.setting_backup_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("brisatec_memo_db.db").toPath()),
                Files.readAllBytes(saved.toPath()));
        String date = text(backup.getWindow().getDecorView(), R.id.txv_last_back_date);
        assertFalse(date.isEmpty());

        // A second backup must overwrite the entry: the query over that relative path still finds
        // one file.
        backup.findViewById(R.id.ll_backup).performClick();
        try (Cursor entries = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "relative_path=?", new String[]{"Documents/brisatecMemo/"}, null)) {
            assertEquals(1, entries.getCount());
        }
        // Reopening the screen from main must show the date stored by the first backup.
        assertEquals(date, text(openBackup(main).getWindow().getDecorView(), R.id.txv_last_back_date));
    }

    @Test
    public void restoreReplacesTheDatabaseWithAPickedBackupOnly() throws Exception {
        MainActivity main = startMain();
        BackupActivity backup = backUpOneMemo(main);
        // Added after the backup, so a successful restore shows as this row disappearing.
        insertMemo("later", "p", "d", "later");

        backup.findViewById(R.id.ll_restore).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File other = temp.newFile("notes.db");
        // Three arbitrary bytes do not form a valid database, so restoring from them must fail.
        Files.write(other.toPath(), new byte[]{1, 2, 3});
        shadowOf(backup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertEquals(context.getString(R.string.setting_restore_failed), ShadowToast.getTextOfLatestToast());

        // The MediaStore entry's uri holds its id, not the file name.
        shadowOf(backup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(backup.getBackupUri()));
        assertEquals(context.getString(R.string.setting_restore_success), ShadowToast.getTextOfLatestToast());
        backup.findViewById(R.id.imgbtn_back).performClick();
        // The main list, reread after returning, must hold only the backed-up memo.
        assertEquals(Collections.singletonList("kept|p|d"), rows(backToMain()));
    }

    @Test
    public void refusedStoragePermissionShowsTheNoticeOnBothBackupScreens() {
        BackupActivity backup = openBackup(startMain());
        String[] asked = shadowOf(backup).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Answers request code 100 by denying two permissions; this must toast the storage notice.
        backup.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.permission_backup), ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the next assertion passes only if the Drive screen toasts as
        // well.
        ShadowToast.reset();
        SettingActivity settings = openSettings(startMain());
        settings.findViewById(R.id.txv_google_backup).performClick();
        BackupGoogleActivity google = next(settings, BackupGoogleActivity.class);
        google.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.permission_backup), ShadowToast.getTextOfLatestToast());
    }
}
