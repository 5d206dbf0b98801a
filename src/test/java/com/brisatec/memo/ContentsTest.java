/*
 * Checks the memo editor, opened either as a new memo from the add button or from a list row.
 * Leaving by back, the home button or the home image saves non-empty text. The title comes from
 * the first non-blank line and the preview from the next, each cut and followed by "..." past a
 * set length. Text of only spaces saves placeholder strings, and empty text saves nothing. Paste,
 * share, focus handling and the banner ad are covered as well.
 */
package com.brisatec.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class ContentsTest extends AppTestBase {
    @Test
    public void addedMemoIsSavedOnBackAndListed() {
        Contents editor = openNewMemo();
        assertEquals(Define.ADD_MEMO, editor.getIntent().getIntExtra("addMemoFlag", 0));
        EditText body = editor.findViewById(R.id.edt_content);
        // Leading blank lines are skipped. The title is the first 20 characters, "A first line
        // longer ", plus "...". The preview is the first 30 characters of the next line plus
        // "...", and the third line is left out.
        body.setText("\n\nA first line longer than twenty\nand a second line longer than thirty chars\nthird");
        editor.onBackPressed();

        // The expected date is read from the editor's field, because the row must show the time
        // stamped when the memo was saved.
        String date = editor.dateTime;
        assertEquals(Collections.singletonList("A first line longer ...|and a second line longer than ...|" + date),
                rows(backToMain()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyTextSavesNothingAndSpacesGiveTheNonameTitle() {
        Contents editor = openNewMemo();
        // With nothing typed, the home image leaves without adding a row.
        editor.findViewById(R.id.imgbtn_home).performClick();
        assertEquals(Collections.emptyList(), rows(backToMain()));

        editor = openNewMemo();
        ((EditText) editor.findViewById(R.id.edt_content)).setText("   ");
        editor.findViewById(R.id.btn_home).performClick();
        // Text of only spaces is not empty: the row gets the placeholder title and content.
        assertEquals(Collections.singletonList("No title|No content|" + editor.dateTime), rows(backToMain()));
    }

    @Test
    public void openedMemoIsUpdatedKeepingItsDate() {
        insertMemo("first", "second", "2026-03-03", "first\nsecond");
        Contents editor = openRow(startMain(), 0);
        EditText body = editor.findViewById(R.id.edt_content);
        assertEquals("first\nsecond", body.getText().toString());

        // An update keeps the row's original date, and the preview line is trimmed to "new
        // preview".
        body.setText("changed\n  new preview  ");
        editor.onBackPressed();
        assertEquals(Collections.singletonList("changed|new preview|2026-03-03"), rows(backToMain()));
    }

    @Test
    public void pasteAppendsClipboardTextOrToastsWhenEmpty() {
        Contents editor = openNewMemo();
        EditText body = editor.findViewById(R.id.edt_content);
        body.setText("memo");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "pasted"));
        editor.findViewById(R.id.btn_paste).performClick();
        assertEquals("memo\npasted", body.getText().toString());

        clipboard.clearPrimaryClip();
        editor.findViewById(R.id.btn_paste).performClick();
        // An empty clipboard leaves the text as it was and shows a toast instead.
        assertEquals("memo\npasted", body.getText().toString());
        assertEquals(context.getString(R.string.empty_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTextThroughAChooser() {
        Contents editor = openNewMemo();
        ((EditText) editor.findViewById(R.id.edt_content)).setText("share me");
        // The first toolbar menu item is the share action.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.toolbar_menu1));

        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backKeyClearsTheFocusAndATapFocusesTheEditorAtTheEnd() {
        // Touch mode is turned on so that focus follows touch rules, as on a device.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        insertMemo("first", "second", "2026-03-03", "first\nsecond");
        Contents editor = openRow(startMain(), 0);
        EditText body = editor.findViewById(R.id.edt_content);
        body.requestFocus();
        body.setSelection(0);
        // The back key goes through the pre-IME path, where the editor must drop focus.
        body.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(body.isFocused());

        // A tap that no view takes reaches the screen itself.
        long now = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        editor.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(body.isFocused());
        // The tap must also move the cursor from position 0 to the end of the text.
        assertEquals(body.length(), body.getSelectionStart());
    }

    @Test
    public void bannerAdIsLoaded() {
        Contents editor = openNewMemo();
        // The ad view must be a TextView whose text reads "Ad" once the banner has loaded.
        assertEquals("Ad", ((TextView) editor.findViewById(R.id.adView)).getText().toString());
    }
}
