package com.brisatec.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends AppTestBase {
    @Test
    public void listOpensThemedWithStoredMemosNewestFirst() {
        context.getSharedPreferences("brisatec_memo", 0).edit().putInt("saveTheme", Define.THEME4).commit();
        insertMemo("old", "old preview", "2026-01-01", "old\nold preview");
        insertMemo("new", "new preview", "2026-02-02", "new\nnew preview");

        MainActivity main = startMain();

        assertEquals("memo", text(main.getWindow().getDecorView(), R.id.txv_toolbar));
        assertEquals(context.getColor(R.color.theme4),
                ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        ImageButton add = main.findViewById(R.id.imgbtn_listadd);
        assertEquals(R.drawable.button_theme4, resId(add.getBackground()));
        assertEquals(R.drawable.plus4, resId(add.getDrawable()));
        assertEquals(Arrays.asList("new|new preview|2026-02-02", "old|old preview|2026-01-01"), rows(main));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getItemDecorationCount());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
