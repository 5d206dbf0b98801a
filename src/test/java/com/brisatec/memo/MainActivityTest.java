/*
 * Checks the main list screen. The theme saved in the "brisatec_memo" preferences colours the
 * toolbar and the add button, and an unknown theme value recolours only the toolbar. Stored memos
 * are listed newest first with one item decoration. A swiped row can be deleted from the list, the
 * table and the static search list. The search box filters by contents, ignoring case, until it is
 * cancelled.
 */
package com.brisatec.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends AppTestBase {
    @Test
    public void listOpensThemedWithStoredMemosNewestFirst() {
        // commit writes synchronously, so the theme is stored before the activity reads it at
        // launch.
        context.getSharedPreferences("brisatec_memo", 0).edit().putInt("saveTheme", Define.THEME4).commit();
        insertMemo("old", "old preview", "2026-01-01", "old\nold preview");
        insertMemo("new", "new preview", "2026-02-02", "new\nnew preview");

        MainActivity main = startMain();

        assertEquals("memo", text(main.getWindow().getDecorView(), R.id.txv_toolbar));
        assertEquals(context.getColor(R.color.theme4), color(main.findViewById(R.id.toolbar)));
        ImageButton add = main.findViewById(R.id.imgbtn_listadd);
        assertEquals(R.drawable.button_theme4, resId(add.getBackground()));
        assertEquals(R.drawable.plus4, resId(add.getDrawable()));
        // Newest first: the memo inserted later, which also has the later date, is row 0.
        assertEquals(Arrays.asList("new|new preview|2026-02-02", "old|old preview|2026-01-01"), rows(main));
        // Exactly one item decoration is expected on the list.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getItemDecorationCount());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void unknownThemeRecoloursOnlyTheToolbar() {
        context.getSharedPreferences("brisatec_memo", 0).edit().putInt("saveTheme", 99).commit();
        MainActivity main = startMain();
        // A theme value of 99 gives the toolbar the theme3 colour and leaves the add button
        // without an image.
        assertEquals(context.getColor(R.color.theme3), color(main.findViewById(R.id.toolbar)));
        assertEquals(null, ((ImageButton) main.findViewById(R.id.imgbtn_listadd)).getDrawable());
    }

    @Test
    public void emptyTableGivesAnEmptyList() {
        assertEquals(Collections.emptyList(), rows(startMain()));
    }

    @Test
    public void rowSwipedOpenIsDeletedFromListTableAndSearch() {
        insertMemo("old", "p", "d1", "old");
        insertMemo("new", "p", "d2", "new");
        MainActivity main = startMain();
        rows(main);
        View row = row(main, 0);
        View bottom = row.findViewById(R.id.bottom_wrapper);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A leftward drag at y 20 from x 400 to 150 in four events: down, two moves, then up.
        float[] xs = {400, 300, 200, 150};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, xs[i], 20, 0));
        }
        // The drag reveals the layer behind the row, which holds the delete action.
        assertEquals(View.VISIBLE, bottom.getVisibility());

        row.findViewById(R.id.tvx_Delete).performClick();
        assertEquals(Collections.singletonList("old|p|d1"), rows(main));
        // The deletion must reach the static search list too, leaving only "old".
        assertEquals(1, MainActivity.searchData.size());
        assertEquals("old", MainActivity.searchData.get(0).getTitle());
        SQLiteDatabase db = new MySQLiteOpenHelper(context, "brisatec_memo_db.db", null, 1).getReadableDatabase();
        // Opens the helper on the app's database file to count its rows directly.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "brisatec_memo_db"));
        db.close();
    }

    @Test
    public void searchKeepsMemosWhoseContentsMatchAndCancelRestoresAll() {
        insertMemo("pie", "p", "d1", "Apple pie");
        insertMemo("fruit", "p", "d2", "title only\nbanana");
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.edt_search)).setText("APPLE");
        // "APPLE" finds "Apple pie", so matching ignores case; "fruit" is dropped because its
        // contents lack the word.
        assertEquals(Collections.singletonList("pie|p|d1"), rows(main));

        main.findViewById(R.id.btn_search_cancle).performClick();
        // Cancelling brings both memos back, newest first.
        assertEquals(Arrays.asList("fruit|p|d2", "pie|p|d1"), rows(main));
    }
}
