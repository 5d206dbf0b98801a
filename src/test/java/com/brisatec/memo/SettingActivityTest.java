/*
 * Robolectric tests of the settings screen. Picking a theme saves it in shared preferences, swaps
 * which theme button carries its checked image, recolors the settings toolbar and the backup
 * screens opened from there, and sets an OK result. Once that result is handed back, the main
 * screen and a new memo use the theme too. The review entry starts a market: link, or the Play
 * Store web page when that link cannot be resolved.
 */
package com.brisatec.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SettingActivityTest extends AppTestBase {
    @Test
    public void pickedThemeIsSavedCheckedAndFollowedByEveryScreen() {
        MainActivity main = startMain();
        main.findViewById(R.id.imgbtn_back).performClick();
        // Peeked rather than taken, so the intent stays in Robolectric's queue; its intent is
        // needed later to hand the settings result back to main.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        SettingActivity settings = next(main, SettingActivity.class);
        // Before any pick, the theme 2 button carries its checked image and the theme 5 button
        // does not.
        assertEquals(R.drawable.theme2checked, resId(settings.findViewById(R.id.btn_theme2).getBackground()));

        settings.findViewById(R.id.btn_theme5).performClick();
        assertEquals(Define.THEME5, context.getSharedPreferences("brisatec_memo", 0).getInt("saveTheme", 0));
        assertEquals(R.drawable.theme5checked, resId(settings.findViewById(R.id.btn_theme5).getBackground()));
        assertEquals(R.drawable.theme2, resId(settings.findViewById(R.id.btn_theme2).getBackground()));
        int theme5 = context.getColor(R.color.theme5);
        assertEquals(theme5, color(settings.findViewById(R.id.toolbar)));
        // The result is set as soon as a theme is picked, before the screen is left, so going back
        // needs no further step to report the change.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(Define.SETTING_THEME_CHANGED, shadowOf(settings).getResultIntent().getIntExtra("result", 0));

        settings.findViewById(R.id.txv_backup).performClick();
        assertEquals(theme5, color(next(settings, BackupActivity.class).findViewById(R.id.toolbar)));
        settings.findViewById(R.id.txv_google_backup).performClick();
        assertEquals(theme5, color(next(settings, BackupGoogleActivity.class).findViewById(R.id.toolbar)));

        settings.onBackPressed();
        // Robolectric does not deliver a finished activity's result to its caller on its own. Here
        // main receives it with the intent it started settings with, and the recolor assertions
        // below depend on that.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        assertEquals(theme5, color(main.findViewById(R.id.toolbar)));
        ImageButton add = main.findViewById(R.id.imgbtn_listadd);
        assertEquals(R.drawable.button_theme5, resId(add.getBackground()));
        assertEquals(R.drawable.plus5, resId(add.getDrawable()));
        assertEquals(theme5, color(openNewMemo().findViewById(R.id.toolbar_content)));
    }

    @Test
    public void reviewOpensTheStorePageOrTheWebPageWhenNothingHandlesIt() {
        SettingActivity settings = openSettings(startMain());
        settings.findViewById(R.id.txv_review).performClick();
        // Robolectric does not check activities by default, so the market: intent is recorded as
        // started even though nothing handles it.
        assertEquals(Uri.parse("market://details?id=com.brisatec.memo"),
                shadowOf(settings).getNextStartedActivity().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.brisatec.memo");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web uri gets a handler. Once activity checks are on, starting the unresolved
        // market: intent throws ActivityNotFoundException, so the next recorded start must be the
        // web fallback.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.txv_review).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());
    }
}
