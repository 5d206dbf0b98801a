/*
 * An EditText that, when the back key goes down before the input method sees it, clears focus from
 * edtAddItem and then passes the key on unchanged.
 */
package com.brisatec.memo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEditText extends EditText {
    Context context;
    EditText edtAddItem;

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        edtAddItem = findViewById(R.id.edt_content);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only ACTION_DOWN matches, so one back press clears focus once, not on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i("sinwhod", "호출");
            edtAddItem.clearFocus();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
