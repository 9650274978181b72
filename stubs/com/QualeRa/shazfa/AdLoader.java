/*
 * Stand-in for the ad service. No ad network is part of this program, so the ad slot stays
 * empty.
 */
package com.QualeRa.shazfa;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
