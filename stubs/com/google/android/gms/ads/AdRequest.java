// Stand-in for the Google Mobile Ads SDK (AdMob) request, which no registry here serves: it
// carries nothing, since the stand-in ads never fill.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
