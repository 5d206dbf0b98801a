package com.brisatec.memo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    String tableName;

    //생성자, 파일명에서 확장자를 뺀 이름을 테이블명으로 사용
    public MySQLiteOpenHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // The table name is the text before the first dot, so "brisatec_memo_db.db" gives
        // "brisatec_memo_db". A name with no dot is used whole.
        String[] arr = name.split("\\.");
        tableName = arr[0];
    }

    //최초 DB가 만들어질 때 호출됨
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("sinwohd", "db onCreate");

        //테이블 생성
        //_id라는 이름, Primary key 역할, 값은 1씩 자동증가, create table은 테이블 생성 쿼리문
        db.execSQL("create table " + tableName + " (" +
                "_id integer primary key autoincrement, " +
                "title text, " +
                "datetime text, " +
                "contents_preview text, " +
                "contents text);");
    }

    //DB 업그레이드 시 호출
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("sinwohd", "db onUpgrade");
        // Any version change deletes all stored memos.
        db.execSQL("DROP TABLE IF EXISTS " + tableName); // 기존 테이블 삭제
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Without WAL, every committed change sits in the single .db file, so copying that file
        // alone captures all the data.
        db.disableWriteAheadLogging();
    }
}
