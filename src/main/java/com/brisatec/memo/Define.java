/*
 * Holds app-wide constants: activity request codes, the database and preferences names, the five
 * theme IDs saved in preferences, and memo length limits. Some fields are non-final statics that
 * other classes change at run time.
 */
package com.brisatec.memo;

public class Define {
    static int VIEW_MEMO = 1;
    static int ADD_MEMO = 2;
    static int PREVIEW_MAX_LEN = 30;
    static int TITLE_MAX_LEN = 20;

    public static final int SETTING = 10; // 설정 화면 요청코드
    static final int SETTING_THEME_CHANGED = 11; // 테마변경
    static final int BACKUP_CHANGED = 150; // 백업(드라이브)
    static final int RESTORE_REQUEST_CODE = 102; // 복원(드라이브)

    static final String DBNAME = "brisatec_memo_db";
    static final int PERMISSION_REQUEST_CODE = 100;

    static final String SPF_NAME = "brisatec_memo";

    static final int THEME1 = 21;
    static final int THEME2 = 22;
    static final int THEME3 = 23;
    static final int THEME4 = 24;
    static final int THEME5 = 25;
    static String BACKUP_DIR = "brisatecMemo"; // 백업 생성할 폴더명
    static int SETTING_REFRESH = 1;
    static int REQUEST_SETTING = 1;

    /**
     * MainActivity reloads its list on resume when this is 1, then resets it to 0.
     */
    static int addRefeshData = 0;

}
