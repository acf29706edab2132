/*
 * Click handler tied to a Main3Activity DownloadTask, doing what the Main2 mask handler does for
 * Main3Activity. It hides the progress layout and opens MaskImageActivity if the output file
 * exists, after an AdManager ad when one is ready.
 */
package app.ui;

import android.view.View;

import app.ads.AdManager;

import com.dorvatro.effect.mv.constants.Main3Activity;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;

public class Main3MaskClickListener implements android.view.View.OnClickListener {
    public final Main3Activity.DownloadTask owner;

    public Main3MaskClickListener(Main3Activity.DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.progressLayout.setVisibility(View.GONE);
        AdManager ad = AdManager.getInstance();
        // With no ad ready the screen opens at once, and a missing output file opens nothing.
        if (!ad.isAdReady(owner.activity)) {
            if (owner.outputFile != null && owner.outputFile.exists()) {
                android.content.Intent intiDispImage = new android.content.Intent(owner.activity.getApplicationContext(), MaskImageActivity.class);
                owner.activity.startActivity(intiDispImage);
            }
            return;
        }
        // The output file is checked again when the ad closes, not when the click happens.
        ad.showAd(new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                if (owner.outputFile != null && owner.outputFile.exists()) {
                    android.content.Intent intiDispImage = new android.content.Intent(owner.activity.getApplicationContext(), MaskImageActivity.class);
                    owner.activity.startActivity(intiDispImage);
                }
            }
        });
    }
}
