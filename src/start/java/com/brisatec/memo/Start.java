/*
 * The start: opens the app the way the launcher does, MainActivity under Robolectric (the host
 * here), with the MediaStore stand-in registered, and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.brisatec.memo;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("== " + ((TextView) main.findViewById(R.id.txv_toolbar)).getText() + " ==");
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(text(list.getChildAt(i), R.id.txv_title) + " | "
                    + text(list.getChildAt(i), R.id.tvx_contents) + " | "
                    + text(list.getChildAt(i), R.id.txv_datetime).replace('\n', ' '));
        }
        System.out.println(list.getChildCount() + " memo(s)");
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
