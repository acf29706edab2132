/*
 * Click handler tied to a Main2Activity DownloadTask. It hides the progress layout and opens
 * MaskImageActivity if the task's output file exists. When AdManager reports an ad ready, the ad
 * is shown first and the screen opens after it closes.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.ads.AdManager;

import com.dorvatro.effect.mv.constants.Main2Activity;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;

public class Main2MaskClickListener implements View.OnClickListener {
    public final Main2Activity.DownloadTask owner;

    public Main2MaskClickListener(Main2Activity.DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.progressLayout.setVisibility(View.GONE);
        AdManager ad = AdManager.getInstance();
        // With no ad ready the screen opens at once, and a missing output file opens nothing.
        if (!ad.isAdReady(owner.activity)) {
            if (owner.outputFile != null && owner.outputFile.exists()) {
                Intent intiDispImage = new Intent(owner.activity.getApplicationContext(), MaskImageActivity.class);
                owner.activity.startActivity(intiDispImage);
            }
            return;
        }
        // The file is checked again inside the callback, at the moment the ad closes.
        ad.showAd(new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                if (owner.outputFile != null && owner.outputFile.exists()) {
                    Intent intiDispImage = new Intent(owner.activity.getApplicationContext(), MaskImageActivity.class);
                    owner.activity.startActivity(intiDispImage);
                }
            }
        });
    }
}
