/*
 * Lists memos stored in the local SQLite table in a swipeable RecyclerView and filters them by
 * memo text typed into the search box. loadData reads every row into mDataSet, which the adapter
 * shows, and copies it into the static searchData; filter rebuilds mDataSet from searchData, so
 * searchData must be loaded first. onResume reloads when other screens set the static isRestore
 * flag or Define.addRefeshData. init colors the toolbar and add button from the theme saved in
 * shared preferences, at start and again when the settings screen reports a theme change.
 */
package com.brisatec.memo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /** 복원 후 onResume에서 데이터를 다시 불러오기 위한 플래그 */
    public static boolean isRestore = false;

    MySQLiteOpenHelper helper;
    SQLiteDatabase db; // 쓰기가능한 디비
    Cursor cursor;
    /**
     * Used as the database file base name and, since MySQLiteOpenHelper takes the text before the
     * first dot of "brisatec_memo_db.db", also as the table name in loadData's query.
     */
    String listDb = Define.DBNAME;
    Button btnSearchCancle;
    SwipeRecyclerViewAdapter mAdapter;
    ImageButton ibtnAddMemo, ibtnSetting;
    EditText edtSearch;

    private TextView txvToolbarTitle;
    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    /**
     * The adapter is given this same list instance, so it is only cleared and refilled, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<CustomView> mDataSet;
    /**
     * Unfiltered copy of all rows, refreshed at the end of loadData; filter reads from it and
     * never changes it.
     */
    public static ArrayList<CustomView> searchData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.i("sinwhod", "Main onCreate");

        // These lookups must come before init(), which sets backgrounds on toolbar and
        // ibtnAddMemo.
        toolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        ibtnAddMemo = findViewById(R.id.imgbtn_listadd);
        edtSearch = findViewById(R.id.edt_search);
        btnSearchCancle = findViewById(R.id.btn_search_cancle);
        ibtnSetting = findViewById(R.id.imgbtn_back);

        RecyclerView.LayoutManager mLayoutManager;

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration
                (new DividerItemDecoration(getResources().getDrawable(R.drawable.divider)));

        // 리사이클러뷰 어답터에 표시할 데이터 생성(리스트)
        mDataSet = new ArrayList<>();

        txvToolbarTitle = toolbar.findViewById(R.id.txv_toolbar);

        // 검색에 사용할 새로운 리스트 생성(검색된 데이터 표시에 사용)
        searchData = new ArrayList<>();

        // 앱이 처음 실행될 때 키보드가 올라오는 것을 방지
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

        /** 설정화면에서 선택한 테마 적용 */
        init();

        /** SD카드 사용 권한 얻음 */
        checkPermission();

        /** 검색창에서 메모 쓸 기능이 없으니까 기본으로 커서 invisible */
        edtSearch.setCursorVisible(false);
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == edtSearch.getId()) {
                    edtSearch.setCursorVisible(true); // 터치하면 visible
                }
            }
        });

        // 설정화면으로 이동
        ibtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                // The result comes back to onActivityResult under Define.SETTING (10).
                startActivityForResult(intent, Define.SETTING);

                // 화면 슬라이드 애니메이션
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        // 키보드가 올라오면 edittext 포커스 되면서 커서 보이게
        edtSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                edtSearch.getWindowVisibleDisplayFrame(r);
                int screenHeight = edtSearch.getRootView().getHeight();
                // Height hidden below the visible frame: on a 2000 px root with a visible bottom
                // of 1200, keyHeight is 800, above the 300 px (15%) threshold, so the keyboard
                // counts as open; a bottom of 1950 gives 50 and counts as closed.
                int keyHeight = screenHeight - r.bottom;
                if (keyHeight > screenHeight * 0.15) {
                    Log.i("sinwhod", "keyboard open");
                    edtSearch.setCursorVisible(true);// 키보드 열리면 현재 터치(클릭)한 edittext 커서 visible
                } else {
                    Log.i("sinwhod", "keyboard closed");
                    edtSearch.setCursorVisible(false);
                }
            }
        });

        /** 일반메모 디비 선언 */
        helper = new MySQLiteOpenHelper(MainActivity.this, listDb + ".db", null, 1);
        try {
            // On first run this creates the file and its table through
            // MySQLiteOpenHelper.onCreate; an SQLiteException is only printed.
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            txvToolbarTitle.setText(getString(R.string.memo));
            txvToolbarTitle.setTypeface(Typeface.DEFAULT_BOLD);
            // The default action bar title is hidden so only txvToolbarTitle shows the name.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // 리사이클러뷰에 표시할 데이터 리스트 생성 및 생성자를 통해 전달
        loadData();
        // loadData has already filled mDataSet; because mAdapter was still null then, its notify
        // step was either not reached or thrown into its catch.
        mAdapter = new SwipeRecyclerViewAdapter(MainActivity.this, mDataSet);
        mAdapter.setMode(Attributes.Mode.Single);
        mRecyclerView.setAdapter(mAdapter);

        // RecyclerView 의 onScrollStateChanged 이벤트 감지
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // contents 액티비티로 이동
        ibtnAddMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Contents.class);
                intent.putExtra("addMemoFlag", Define.ADD_MEMO);
                // Started without a result; the list is refreshed afterwards in onResume through
                // Define.addRefeshData.
                startActivity(intent);
            }
        });

        // 검색창 텍스트 지워주는 버튼
        btnSearchCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, so filter("") restores the full list.
                edtSearch.setText(null);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("brisatec","onTextChanged");
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                // Runs on every edit, so each keystroke re-filters from searchData.
                filter(text);
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("sinwhod", "resultCode = " + resultCode);

        // Cancelled or failed results are dropped before data is read.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case Define.SETTING: {
                // 테마 변경했을 때 재부팅 없이 바로 적용
                int result = data.getIntExtra("result", 0);
                if (result == Define.SETTING_THEME_CHANGED) {
                    init();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isRestore) {
            Log.i("sinwhod", "reload");
            // Cleared before reloading so the reload runs once per restore; the early return also
            // skips the addRefeshData check below.
            isRestore = false;
            loadData();
            mAdapter.notifyDataSetChanged();
            return;
        }
        /**
         * Contents 액티비티에서 메모를 추가하거나 수정했을 때
         * 새로고침
         */
        if (Define.addRefeshData == 0) { // 0이면 수정: 1이면 추가
            return;
        } else {
            Log.i("sinwhod", "Main onResume()");
            loadData();
            // Re-applies the current search text so the new list still matches the search box;
            // loadData has already reset addRefeshData when it was 1.
            filter(edtSearch.getText().toString());
        }
    }

    /**
     * db로 부터 데이터 받아와서 mDataSet에 뿌려줌
     */
    public void loadData() {
        mDataSet.clear();       // 기존 리스트 비움
        // No ORDER BY is given; walking from the last row back reverses the order the query
        // returns, so with rows in _id order the newest memo comes first.
        cursor = db.rawQuery("SELECT title, datetime, contents_preview, _id, contents FROM " + listDb, null);
        // On an empty table this returns false and the first getString throws, which the catch
        // turns into a plain exit with an empty list.
        cursor.moveToLast();
        while (true) {
            try {

                // Column indexes follow the SELECT list: 0 title, 1 datetime, 2 contents_preview,
                // 3 _id, 4 contents.
                String title = cursor.getString(0);
                String datetime = cursor.getString(1);
                String preview = cursor.getString(2);
                int id = cursor.getInt(3);
                String contents = cursor.getString(4);

                // 기본 아이템 CustomView 생성자를 사용하여 mDataList에 추가
                mDataSet.add(new CustomView(title, preview, datetime, id, contents));
                if (!cursor.moveToPrevious())
                    break;
            } catch (Exception e) {
                Log.i("sinwhod", "exception1 = " + e);
                break;
            }
        }
        cursor.close();


        try {
            // When an added memo triggered this reload, the adapter is told and the flag reset to
            // 0 so later resumes skip the reload; during onCreate mAdapter is still null, which
            // the catch absorbs.
            if (Define.addRefeshData == 1) { // 0이면 수정: 1이면 추가
                mAdapter.notifyDataSetChanged();
                Define.addRefeshData = 0; //다시 초기화
            }
        } catch (Exception e) {
            Log.i("sinwhod", "여기서 왜 에러가 나는거야!!");
        }

        // searchData must be refilled after every load, since filter rebuilds the shown list only
        // from it.
        searchData.clear();
        searchData.addAll(mDataSet);
    }

    /* 검색기능 */
    // 검색 시 mDataSet 새로 갱신
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Log.i("sinwhod", "charText = " + charText);
        // Just remove previous data because they are out of search
        mDataSet.clear();
        // 검색어가 없을 때
        if (charText.length() == 0) {
            Log.i("sinwhod", "length = 0");
            mDataSet.clear();
            mDataSet.addAll(searchData); // 검색 데이터 리스트 추가
        } else { // 검색일 때
            for (CustomView data : searchData) {
                // Only contents is searched, case-insensitively as a substring: typing "MIL"
                // matches a memo whose contents are "Buy milk", whatever its title.
                if (data.getContents().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mDataSet.add(data);
                }
            }

        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Spf에 저장되어 있는 색 번호를 찾아서 테마 변경
     */
    public void init() {
        SharedPreferences sharedPreferences = getSharedPreferences(Define.SPF_NAME, MODE_PRIVATE);
        // With no saved value the default is THEME2 (22).
        int getTheme = sharedPreferences.getInt("saveTheme", Define.THEME2);

        switch (getTheme) {
            case Define.THEME1:
                toolbar.setBackgroundResource(R.color.theme1);
                ibtnAddMemo.setBackgroundResource(R.drawable.button_theme1);
                ibtnAddMemo.setImageResource(R.drawable.plus1);
                break;
            case Define.THEME2:
                toolbar.setBackgroundResource(R.color.theme2);
                ibtnAddMemo.setBackgroundResource(R.drawable.button_theme2);
                ibtnAddMemo.setImageResource(R.drawable.plus2);
                break;
            case Define.THEME3:
                toolbar.setBackgroundResource(R.color.theme3);
                ibtnAddMemo.setBackgroundResource(R.drawable.button_theme3);
                ibtnAddMemo.setImageResource(R.drawable.plus3);
                break;
            case Define.THEME4:
                toolbar.setBackgroundResource(R.color.theme4);
                ibtnAddMemo.setBackgroundResource(R.drawable.button_theme4);
                ibtnAddMemo.setImageResource(R.drawable.plus4);
                break;
            case Define.THEME5:
                toolbar.setBackgroundResource(R.color.theme5);
                ibtnAddMemo.setBackgroundResource(R.drawable.button_theme5);
                ibtnAddMemo.setImageResource(R.drawable.plus5);
                break;
            // An unknown saved value only recolors the toolbar with theme3 and leaves the add
            // button as it was.
            default:
                toolbar.setBackgroundResource(R.color.theme3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened by getWritableDatabase in onCreate.
        helper.close();
    }

    /**
     * Permission check
     */
    public boolean checkPermission() {
        Log.i("sinwhod", "APIVersion = " + Build.VERSION.SDK_INT);

        // WRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE permission이 있는지 우선 확인
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            // WRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE permission이 있는지 없는지 확인 후 권한 요청 , 권한요청은 한 함수에서 같이 요청해야 하는 것 같다.
            Log.i("sinwhod", "Permission is revoked");
            // Both permissions are requested together when either is missing; the answer arrives
            // asynchronously under Define.PERMISSION_REQUEST_CODE (100), so false means only that
            // a request was made.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Define.PERMISSION_REQUEST_CODE);
            return false;
        } else { //두개 이미 권한 있음
            Log.i("sinwhod", "Permission is granted");
            return true;
        }
    }
}
