/*
 * Settings screen with a back button and three rows. Back closes the screen, rate opens this
 * package's store page, share sends a store link as plain text, and more opens the address held in
 * R.string.more.
 */
package com.dorvatro.effect.mv.constants;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvatro.effect.mv.R;

public class SettingActivity extends AppCompatActivity {

    public ImageView backButton;
    public LinearLayout rateLayout,  shareLayout,moreLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        rateLayout = findViewById(R.id.ll_rate);

        shareLayout = findViewById(R.id.ll_share);

        moreLayout = findViewById(R.id.ll_more);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK open it as a task of its own.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // When no app handles market: links, ActivityNotFoundException is caught and the
                // store's web page for the same package opens instead, without the flags above.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is the full store URL built from the package name; the subject
                // tells the reader to open it in the store.
                String appPackageName = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "(Open it in Google Play Store to Download the Application)");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageName);
                // createChooser shows the app picker every time rather than using a default app.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target depends entirely on the value of the more string resource.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.more))));
            }
        });
    }
}
