// Stand-in for the Google Mobile Ads SDK (AdMob) listener, which no registry here serves.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
