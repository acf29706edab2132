/*
 * Lets the user pick an image from the system picker and shows it under a mask image taken from
 * SharedState.maskBitmap. onCreate opens the picker with request code 101, and onActivityResult
 * loads the result into galleryImage with Glide. Tapping done opens a confirmation dialog. Its yes
 * button renders galleryLayout into the static capturedBitmap and then starts Make_Video. A
 * cancelled pick and the back button both finish this screen and open Main3Activity.
 */
package com.dorvatro.effect.mv.setimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.constants.Main3Activity;
import com.dorvatro.effect.mv.constants.Make_Video;

import com.bumptech.glide.Glide;
import extras.effect.app.core.touch.ImageTouchListener;
import app.data.SharedState;

import java.util.ArrayList;

public class MaskImageActivity extends Activity implements View.OnClickListener{
    /**
     * Filled by the dialog's yes button just before Make_Video is started.
     */
    public static Bitmap capturedBitmap;
    public Uri selectedUri;
    public RelativeLayout maskLayout, galleryLayout,infoLayout;
    public ImageView maskImage, galleryImage,backButton;
    public ProgressBar loadProgress;
    public TextView doneButton,okButton;

    /**
     * Receives the picker result. With RESULT_OK, only request code 101 is handled and any other
     * code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves through onBackPressed, which opens Main3Activity.
        if (resultCode != RESULT_OK) {
            onBackPressed();
        } else if (requestCode == 101) {
            // The picked image's content URI. Glide loads it into galleryImage asynchronously.
            selectedUri = data.getData();

            Uri uri = selectedUri;
            Glide.with(MaskImageActivity.this).load(uri).into(galleryImage);
            MaskImageActivity.this.galleryImage.setOnTouchListener(new ImageTouchListener());
            MaskImageActivity.this.loadProgress.setVisibility(View.GONE);
            // Match the mask layout to the mask image once it has been laid out
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Uses the mask image's measured size, for example 720 by 720 pixels, as the
                    // mask layout's width and height.
                    MaskImageActivity.this.maskLayout.setLayoutParams(new LinearLayout.LayoutParams(MaskImageActivity.this.maskImage.getWidth(), MaskImageActivity.this.maskImage.getHeight()));
                }
            }, 100);
        }
    }

    /**
     * The bitmap has the view's pixel size at 4 bytes per pixel, so a 1080 by 1080 view takes
     * 1080*1080*4 = 4,665,600 bytes. The background is drawn first and the view's content on top.
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            // Opaque white, used when the view has no background.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return createBitmap;
    }

    /**
     * Instead of returning to the previous screen, this closes the current one and always opens
     * Main3Activity.
     */
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, Main3Activity.class));
    }

    @Override
    public void onClick(View view) {

        // Only back and done are registered with this listener in onCreate.
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.done) {
            // The dialog is full screen and translucent. Its no button just dismisses it.
            Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.savedialognew);
            final TextView no = (TextView) dialog.findViewById(R.id.no);
            final TextView yes = (TextView) dialog.findViewById(R.id.yes);
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The capture is stored before Make_Video is started, so capturedBitmap is
                    // already set when the next activity starts.
                    capturedBitmap = captureView(MaskImageActivity.this.galleryLayout);
                    startActivity(new Intent(MaskImageActivity.this, Make_Video.class));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mask_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on and fixes the orientation to portrait for the whole editing session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ArrayList arrayList = new ArrayList();
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.doneButton = (TextView) findViewById(R.id.done);
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.maskLayout = (RelativeLayout) findViewById(R.id.maskLay);
        this.galleryLayout = (RelativeLayout) findViewById(R.id.galLay);
        this.maskImage = (ImageView) findViewById(R.id.maskImg);
        ImageView maskImage2 = (ImageView) findViewById(R.id.maskImg2);
        this.galleryImage = (ImageView) findViewById(R.id.galImg);
        this.loadProgress = (ProgressBar) findViewById(R.id.load);
        try {
            // Any exception while setting the shared mask bitmap is ignored, leaving the mask view
            // as the layout defines it.
            this.maskImage.setImageBitmap(SharedState.maskBitmap);
        } catch (Exception e) {
        }
        this.infoLayout = (RelativeLayout) findViewById(R.id.infoLay);
        this.okButton = (TextView) findViewById(R.id.iokBtn);
        // The ok button hides the info overlay.
        this.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MaskImageActivity.this.infoLayout.setVisibility(View.GONE);
            }
        });
        // The picker opens each time onCreate runs, and its result comes back through
        // onActivityResult with the same code, 101.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }
}
