/*
 * Edits a single memo and saves it when the user leaves with back. A new memo (addMemoFlag equal
 * to Define.ADD_MEMO) opens empty and focused. An existing memo is filled from the "contents"
 * extra and later updated through its "_id" extra. On back, the first non-empty line becomes the
 * title and the second becomes the preview, both cut to lengths from string resources.
 * Define.addRefeshData is then set to 1 as the refresh signal. The screen also loads a banner ad,
 * pastes clipboard text, shares the text from the toolbar menu and turns a tap into keyboard
 * focus.
 */
package com.brisatec.memo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Contents extends AppCompatActivity{

    EditText edtMemoBody;
    TextView txvMemoBody;
    Toolbar toolbar;
    MySQLiteOpenHelper helper;
    SQLiteDatabase db;
    Cursor cursor;
    /**
     * Read from the addMemoFlag extra with a default of 0; onBackPressed uses it to choose between
     * insert and update.
     */
    int memoFlag = 0;
    /**
     * Captured once in onCreate and stored only on insert, so a new memo is stamped with the time
     * the editor opened, not the time it was saved; updates keep the old datetime.
     */
    String dateTime = "";
    /**
     * Row _id of the memo being edited; 0 when the extra is absent.
     */
    int viewModeID;
    String dbData;

    ImageButton imgbtnHome;
    Button btnHome;
    Button btnPaste;
    RelativeLayout llLayout;

    /**
     * isClick and moveCount let onTouchEvent tell a tap from a drag.
     */
    boolean isClick = false;
    int moveCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        Log.i("sinwhod", "onCreate");
        Log.i("sinwhod", "addfresh = " + Define.addRefeshData);

        edtMemoBody = findViewById(R.id.edt_content);
        toolbar = findViewById(R.id.toolbar_content);

        imgbtnHome = findViewById(R.id.imgbtn_home);
        btnHome = findViewById(R.id.btn_home);
        btnPaste = findViewById(R.id.btn_paste);

        Intent intent = getIntent();
        memoFlag = intent.getIntExtra("addMemoFlag", 0);
        Log.i("sinwhod", "getIntExtra = " + memoFlag);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setBackgroundColor(Color.TRANSPARENT);
        mAdView.loadAd(adRequest);



        //새로 만들 메모일 때
        if (memoFlag == Define.ADD_MEMO) {
            edtMemoBody.setText("");
            edtMemoBody.requestFocus();

            //기존 메모 들어갈 때
        } else {
            viewModeID = intent.getIntExtra("_id", 0);
            String stringMemoBody = intent.getStringExtra("contents");
            edtMemoBody.setText(stringMemoBody);

        }

        setSupportActionBar(toolbar);
        //액션바
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //디비 열기
        helper = new MySQLiteOpenHelper(this, "brisatec_memo_db.db", null, 1);
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        Date mReDate = new Date();
        // Produces the date, a line break, the AM/PM marker and a 12-hour time.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd\n a hh:mm:ss", Locale.getDefault());
        dateTime = mFormat.format(mReDate);

        init();

        edtMemoBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.i("sinwhod", "focus = " + b);
            }
        });


        imgbtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("sinwhod", "clipboard brisatec");

                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    // Appends the first clip item's text (a link or intent as its text form) on a
                    // new line at the end of the memo. A missing or empty clip shows a toast, and
                    // any exception is only logged.
                    if (clipboard.hasPrimaryClip()) { //붙여넣을 데이터가 0 이 아닌경우
                        Log.i("sinwhod", "clipboard brisatec1");
                        ClipData clipData = clipboard.getPrimaryClip();

                        if ((clipData == null) || (clipData.getItemCount() == 0)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.empty_clipboard), Toast.LENGTH_SHORT).show();
                        } else {
                            String pasteAddText = clipData.getItemAt(0).coerceToText(getApplicationContext()).toString();

                            edtMemoBody.append("\n" +pasteAddText);

                            Log.i("sinwhod", "clipboard  = " + pasteAddText);
                        }
                    } else {
                        Log.i("sinwhod", "clipboard brisatec3");
                        Toast.makeText(getApplicationContext(), getString(R.string.empty_clipboard), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.i("sinwhod", "e = " + e);
                }

            }
        });


    }

    //메모 클릭시 수정 모드로 변환
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if(++moveCount >= 10) {
                    isClick = false;
                    moveCount = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isClick) {
                    moveCount = 0;
                    edtMemoBody.requestFocus();
                    edtMemoBody.setSelection(edtMemoBody.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }


                break;
        }
        return true;
    }

    //백버튼 눌렸을 때 edittext에 남아있는 문자 DB에 저장
    @Override
    public void onBackPressed() {
        // super finishes the activity first; the save below still runs to completion within this
        // call.
        super.onBackPressed();

        // Empty text skips saving entirely: a new memo is not inserted, and an existing memo
        // cleared to nothing keeps its stored contents.
        if (TextUtils.isEmpty(edtMemoBody.getText().toString())) {
            Log.i("sinwhod", "isEmpty = true");
            return;
        }

        boolean haveSpaceStr = false;

        // Only spaces are stripped here, so text made of tabs or line breaks does not count as
        // blank.
        if (edtMemoBody.getText().toString().replace(" ", "").equals("")) {
            haveSpaceStr = true;
        }

        Log.i("sinwhod", "공백만 입력됐는지 = " + haveSpaceStr);

        String editStr = edtMemoBody.getText().toString();
        // StringTokenizer skips empty tokens, so blank lines are ignored: "\n\nHello\n\nWorld"
        // gives firstStr "Hello" and secondStr "World".
        StringTokenizer tokens = new StringTokenizer(editStr, "\n");
        String firstStr = "";
        String secondStr = "";
        int k = 0;

        while (tokens.hasMoreTokens()) {
            String line = tokens.nextToken();

            if (k == 0) {
                firstStr = line;

            } else if (k == 1) {
                secondStr = line;
            }
            k++;
        }

        //빈 줄이거나 공백만 입력되는 경우 @title과 @contentsPreivew에 내용 안들어가도록 하기
        String title = "";

        // With a title_max_len of 20, a 19-character line is used as it is. A line of 20 or more
        // characters becomes its first 20 characters plus "...". The title is not trimmed.
        if (firstStr.equals("") || haveSpaceStr)  {
            title = getString(R.string.noname);
        } else if (firstStr.length() < Integer.parseInt(getString(R.string.title_max_len))) {
            title = firstStr;
        } else {
            title = firstStr.substring(0, Integer.parseInt(getString(R.string.title_max_len))) + "...";
        }

        String contentsPreview = "";

        // The preview is trimmed before measuring, so a second line of only spaces becomes an
        // empty preview rather than noname_content.
        if (secondStr.equals("")) {
            contentsPreview = getString(R.string.noname_content);
        } else if (secondStr.trim().length() < Integer.parseInt(getString(R.string.contents_max_len))) {
            contentsPreview = secondStr.trim();
        } else {
            contentsPreview = secondStr.trim().substring(0, Integer.parseInt(getString(R.string.contents_max_len))) + "...";
        }

        Log.i("sinwhod", "firstLine = " + firstStr);

        //추가일 때
        if (memoFlag == Define.ADD_MEMO) {
            ContentValues memo = new ContentValues();
            memo.put("title", title);
            memo.put("datetime", dateTime);
            memo.put("contents_preview", contentsPreview);
            memo.put("contents", editStr);

            // The full, untrimmed text is stored in contents; title and preview are derived copies
            // used for display.
            db.insert("brisatec_memo_db", null, memo);
            //수정일 때
        } else {
            String contents = edtMemoBody.getText().toString();

            ContentValues memo = new ContentValues();
            memo.put("title", title);
            memo.put("contents_preview", contentsPreview);
            memo.put("contents", contents);

            // Updates the row whose _id was passed in; datetime is not rewritten.
            db.update("brisatec_memo_db", memo, "_id = \'" + viewModeID + "\'", null);
        }

        //메인에서 새로고침 해야하는 신호 주기
        Define.addRefeshData = 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;

            // Shares the whole current text as plain text through a chooser, even when it is empty
            // or unsaved.
            case R.id.toolbar_menu1:
                //toolbar menu1
                String mStr = edtMemoBody.getText().toString();
                Log.i("sinwhod", "toolbar menu1");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, mStr);

                startActivity(Intent.createChooser(shareIntent, "SHARE"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();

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

}
