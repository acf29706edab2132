// Stand-in for the Google Mobile Ads SDK (AdMob) banner size, which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
