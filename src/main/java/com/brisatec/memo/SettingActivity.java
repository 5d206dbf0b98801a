/*
 * Shows a settings screen where the user picks one of five color themes and opens the two backup
 * screens or the app's store page. init() reads the saved theme from the "brisatec_memo"
 * preferences, then colors the toolbar and marks that theme's button. Each theme click unmarks all
 * five buttons, marks the chosen one, saves the theme, recolors the toolbar and sets a result that
 * reaches the calling activity when this screen closes. Both exits close the screen with the same
 * right-slide animation.
 */
package com.brisatec.memo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen: picks one of five themes, stored as 21..25 under "saveTheme" in the
 * "brisatec_memo" preferences, and links to backup screens and the store page.
 */
public class SettingActivity extends Activity {

    /**
     * The only view here whose color follows the theme; init() sets it at start and
     * changeCurrentPage() changes it on each pick.
     */
    Toolbar toolbar;
    ImageButton imgbBack;
    /**
     * Each button shows either its plain drawable or its "checked" drawable; the click handlers
     * reset all five before marking one, so after a click exactly one looks checked.
     */
    Button btn_theme1, btn_theme2, btn_theme3, btn_theme4, btn_theme5;
    TextView txvReview, txvBackup, txvGoogleBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Locking to portrait keeps this screen in one layout whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imgbBack = findViewById(R.id.imgbtn_back);
        btn_theme1 = findViewById(R.id.btn_theme1);
        btn_theme2 = findViewById(R.id.btn_theme2);
        btn_theme3 = findViewById(R.id.btn_theme3);
        btn_theme4 = findViewById(R.id.btn_theme4);
        btn_theme5 = findViewById(R.id.btn_theme5);
        toolbar = findViewById(R.id.toolbar);
        txvReview = findViewById(R.id.txv_review);
        txvBackup = findViewById(R.id.txv_backup);
        txvGoogleBackup = findViewById(R.id.txv_google_backup);   //구글 백업

        // Must run after the findViewById calls above, because it recolors toolbar and one of the
        // theme buttons and would throw on a still-null field.
        init();
        //테마 기능 클릭
        btn_theme1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: clearing all marks first keeps the previously chosen button from
                // staying checked next to the new one.
                themeAllUnchecked();
                btn_theme1.setBackgroundResource(R.drawable.theme1checked);
                // Saved under the same key init() reads, so reopening this screen marks this
                // button again.
                saveSharedPreferences(Define.THEME1,"saveTheme");
                changeCurrentPage(Define.THEME1);
                // This only records the result; the starting activity receives it when this screen
                // finishes, whether through the arrow or the back button.
                alertChangedTheme();
            }
        });
        btn_theme2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme2.setBackgroundResource(R.drawable.theme2checked);
                saveSharedPreferences(Define.THEME2,"saveTheme");
                changeCurrentPage(Define.THEME2);
                alertChangedTheme();
            }
        });
        btn_theme3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                saveSharedPreferences(Define.THEME3,"saveTheme");
                changeCurrentPage(Define.THEME3);
                alertChangedTheme();
            }
        });
        btn_theme4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme4.setBackgroundResource(R.drawable.theme4checked);
                saveSharedPreferences(Define.THEME4,"saveTheme");
                changeCurrentPage(Define.THEME4);
                alertChangedTheme();
            }
        });
        btn_theme5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeAllUnchecked();
                btn_theme5.setBackgroundResource(R.drawable.theme5checked);
                saveSharedPreferences(Define.THEME5,"saveTheme");
                changeCurrentPage(Define.THEME5);
                alertChangedTheme();
            }
        });

        //구글 백업 clicked event
        txvGoogleBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both backup screens are started with request code 10, so the code alone does not
                // tell which one returned.
                Intent BackIntent = new Intent(getApplicationContext(), BackupGoogleActivity.class);
                startActivityForResult(BackIntent, 10);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        txvBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent BackIntent = new Intent(getApplicationContext(), BackupActivity.class);
                startActivityForResult(BackIntent, 10);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        imgbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition comes right after finish() so the right-slide
                // animation applies to this closing transition.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        txvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPName = getPackageName();
                Log.i("sinwhod", "패키지 이름 = "+appPName);
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPName)));
                } catch(ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPName)));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Same steps as the arrow button, so both exits use one animation and keep any result set
        // by alertChangedTheme().
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Resets every theme button to its unchecked drawable; callers then mark a single button.
     */
    public void themeAllUnchecked(){
        btn_theme1.setBackgroundResource(R.drawable.theme1);
        btn_theme2.setBackgroundResource(R.drawable.theme2);
        btn_theme3.setBackgroundResource(R.drawable.theme3);
        btn_theme4.setBackgroundResource(R.drawable.theme4);
        btn_theme5.setBackgroundResource(R.drawable.theme5);
    }

    /**
     * pref is the key and data the int value; commit() writes synchronously and its boolean
     * outcome is ignored.
     */
    public void saveSharedPreferences(int data, String pref){ //저장
        // The file name must match the one read in init().
        SharedPreferences sf = getSharedPreferences("brisatec_memo",MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt(pref, data);
        editor.commit();
    }

    public void changeCurrentPage(int theme){
        // A value matching none of the five theme constants hits no case and leaves the toolbar
        // color as it was.
        switch(theme){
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
        }
    }

    /**
     * RESULT_OK plus the "result" extra tells the starting activity the theme changed; calling
     * this again on later clicks just sets the same result.
     */
    public void alertChangedTheme(){
        Intent BackIntent = new Intent();
        BackIntent.putExtra("result", Define.SETTING_THEME_CHANGED);
        setResult(Activity.RESULT_OK, BackIntent);
    }

    public void init(){
        SharedPreferences sf = getSharedPreferences("brisatec_memo",MODE_PRIVATE);
        // With no saved key, as on a first launch, the THEME2 default applies and theme 2 is shown
        // and marked.
        int number = sf.getInt("saveTheme", Define.THEME2);
        switch(number){
            case Define.THEME1:
                toolbar.setBackgroundResource(R.color.theme1);
                btn_theme1.setBackgroundResource(R.drawable.theme1checked);
                break;
            case Define.THEME2:
                toolbar.setBackgroundResource(R.color.theme2);
                btn_theme2.setBackgroundResource(R.drawable.theme2checked);
                break;
            case Define.THEME3:
                toolbar.setBackgroundResource(R.color.theme3);
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                break;
            case Define.THEME4:
                toolbar.setBackgroundResource(R.color.theme4);
                btn_theme4.setBackgroundResource(R.drawable.theme4checked);
                break;
            case Define.THEME5:
                toolbar.setBackgroundResource(R.color.theme5);
                btn_theme5.setBackgroundResource(R.drawable.theme5checked);
                break;
            // A stored value matching none of the five constants shows theme 3 instead, without
            // rewriting the preference.
            default:
                toolbar.setBackgroundResource(R.color.theme3);
                btn_theme3.setBackgroundResource(R.drawable.theme3checked);
                break;
        }
    }
}
