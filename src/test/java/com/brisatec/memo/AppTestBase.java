/*
 * Shared Robolectric fixture for the memo app's screen tests. Before each test it takes the
 * application context, registers the "media" content provider, points the drive.folder system
 * property at a new temporary folder, and resets static flags on MainActivity and Define. Helpers
 * launch MainActivity through the package's launch intent, follow the intent that an activity
 * started last, and read the main list by forcing a layout and joining each row's three text
 * fields. mainController keeps the last launched main screen, so backToMain needs startMain,
 * called directly or through openNewMemo, to have run first.
 */
package com.brisatec.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does, with the MediaStore stand-in and a fresh Drive folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * TemporaryFolder is recreated for each test and deleted after it, so each test's drive folder
     * starts empty.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Context context;
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUpHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        System.setProperty("drive.folder", temp.newFolder("drive").getPath());
        // Static fields keep their values between tests in one JVM, so they are reset here before
        // each test.
        MainActivity.isRestore = false;
        Define.addRefeshData = 0;
    }

    protected MainActivity startMain() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mainController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return mainController.get();
    }

    /** The main screen comes back to the front, as after the screen it started has closed. */
    protected MainActivity backToMain() {
        // Walks the lifecycle that a returning activity goes through; calling this before
        // startMain leaves mainController null and throws.
        return mainController.pause().stop().restart().start().resume().get();
    }

    /** Opens the editor from the main screen's add button. */
    protected Contents openNewMemo() {
        MainActivity main = startMain();
        main.findViewById(R.id.imgbtn_listadd).performClick();
        return next(main, Contents.class);
    }

    /** Opens the activity that {@code from} started last, checking that it is of the given class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A class-name mismatch fails here, before the wrong activity is built; if nothing was
        // started, the null intent throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.imgbtn_back).performClick();
        return next(main, SettingActivity.class);
    }

    protected static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Taps row i of the main list and opens the editor it starts. */
    protected Contents openRow(MainActivity main, int i) {
        // Lays the list out first, because RecyclerView has no child views until a measure and
        // layout pass.
        rows(main);
        ((View) row(main, i).findViewById(R.id.txv_title).getParent()).performClick();
        return next(main, Contents.class);
    }

    protected static View row(MainActivity main, int i) {
        return ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getChildAt(i);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void insertMemo(String title, String preview, String datetime, String contents) {
        ContentValues memo = new ContentValues();
        memo.put("title", title);
        memo.put("contents_preview", preview);
        memo.put("datetime", datetime);
        memo.put("contents", contents);
        // Writes through the helper into the same database file and table that the app reads, so
        // the rows exist before a screen loads them.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, "brisatec_memo_db.db", null, 1);
        helper.getWritableDatabase().insert("brisatec_memo_db", null, memo);
        helper.close();
    }

    /** The rows the main list shows, as "title|preview|date". */
    protected static List<String> rows(MainActivity main) {
        idle();
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        // A fixed 480 by 4000 pixel size is tall enough that the few rows these tests insert are
        // all attached as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.txv_title) + "|" + text(row, R.id.tvx_contents) + "|" + text(row, R.id.txv_datetime));
        }
        return rows;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
