/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain stand-in that
 * lets the app's banner code run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A banner placeholder: it shows the word "Ad" once an ad is loaded. */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
