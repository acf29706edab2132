// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: ad services are
// not rebuilt, so nothing is set up and no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
