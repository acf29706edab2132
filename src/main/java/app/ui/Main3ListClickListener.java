/*
 * Click handler for a category row: it stores the position in SharedState.categoryIndex and opens
 * Main2Activity for a result. Every third click first shows an AdManager ad.
 */
package app.ui;

import android.view.View;

import app.ads.AdManager;
import app.data.SharedState;

import com.dorvatro.effect.mv.constants.Main2Activity;
import com.dorvatro.effect.mv.constants.Main3Activity;

public class Main3ListClickListener implements android.view.View.OnClickListener {
    public final Main3Activity.CategoryAdapter owner;
    public final int position;

    public Main3ListClickListener(Main3Activity.CategoryAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SharedState.categoryIndex = position;
        // The counter is static and shared by all rows. Clicks one and two open the screen
        // directly, and click three resets it to 0 and shows an ad.
        AdManager.clickCount++;
        if (AdManager.clickCount == 3) {
            AdManager.clickCount = 0;
            // The screen opens only in onAdClosed, which is why categoryIndex is set before the
            // ad.
            AdManager.getInstance().showAd(new AdManager.AdCallback() {
                @Override
                public void onAdClosed() {
                    android.content.Intent intent = new android.content.Intent(owner.activity, Main2Activity.class);
                    owner.activity.startActivityForResult(intent, 1124);
                }
            });
        } else {
            android.content.Intent intent = new android.content.Intent(owner.activity, Main2Activity.class);
            owner.activity.startActivityForResult(intent, 1124);
        }
    }
}
