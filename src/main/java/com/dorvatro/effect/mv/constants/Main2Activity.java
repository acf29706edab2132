/*
 * Shows the images of the category at SharedState.categoryIndex in a two-column staggered grid of
 * animated thumbnails, and downloads each item's file into a temp folder before opening
 * MaskImageActivity. onCreate finds the views, builds the adapter and creates rootDir and tempDir,
 * and pull-to-refresh rebuilds the same adapter. startDownload turns the URL into a local path,
 * then either opens the existing file (with an ad on every third open) or runs DownloadTask, whose
 * callbacks drive the progress layout. UrlTask fetches a bitmap into SharedState.maskBitmap and
 * then calls startDownload with pendingUrl and pendingTitle, so those fields must be set before it
 * runs. The static path and directory fields are shared by adapter binding and startDownload, and
 * each overwrites them.
 */
package com.dorvatro.effect.mv.constants;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;

import app.ads.AdManager;
import app.data.ImageItem;
import app.data.SharedState;
import app.device.system.tools.network.NetworkUtils;
import app.ui.AdRecyclerAdapter;
import app.ui.Main2DownloadClickListener;
import app.ui.Main2MaskClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity {
    public AsyncTask loadTask;

    public RelativeLayout progressPanel;

    public RecyclerView recyclerView;

    public String pendingNote;

    public LottieAnimationView animationView;

    public SwipeRefreshLayout swipeLayout;

    public Button doneButton;

    public LottieAnimationView doneAnimationView;
    public TextView completeTitle;
    public TextView completeMessage;
    public NumberProgressBar progressBar;
    public RelativeLayout progressLayout;
    public LinearLayout backButton;
    public String appName;

    /**
     * Read by UrlTask.onPostExecute as the URL handed to startDownload once the bitmap fetch ends.
     */
    public String pendingUrl;
    public String pendingTag;
    /**
     * Passed by UrlTask.onPostExecute as the albumTitle argument of startDownload.
     */
    public String pendingTitle;
    /**
     * Reassigned to tempDir by both onBindViewHolder and startDownload just before they build a
     * path from it.
     */
    public static File saveDir;
    /**
     * Folder named after the app_name string at the root of external storage, created in onCreate.
     */
    public static File rootDir;
    /**
     * The "video_temp" folder inside rootDir. It stays null until onCreate runs, so adapter
     * binding and startDownload depend on onCreate having finished.
     */
    public static File tempDir;

    /**
     * Holds the last computed local path. Every bound row overwrites it, so startDownload
     * recomputes it before use instead of trusting the current value.
     */
    public static String savePath;
    /**
     * Name part of savePath only, copied to SharedState.fileName in startDownload.
     */
    public static String fileName;

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View arg0) {
            // Delegates to onBackPressed, so the back row acts exactly like the system back key.
            Main2Activity.this.onBackPressed();
        }
    }

    // Swallows clicks so they don't reach the views behind the progress layout
    class ProgressLayoutClickListener implements View.OnClickListener {
        ProgressLayoutClickListener() {
        }

        @Override
        public void onClick(View v) {
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Repeats the list setup from onCreate with new adapter instances. Because the
            // category is read again from SharedState.categoryIndex, a changed index shows up
            // after a refresh.
            final ArrayList<ImageItem> images = Main3Activity.categoryList.get(SharedState.categoryIndex).images;
            titleText.setText(Main3Activity.categoryList.get(SharedState.categoryIndex).title);

            GifAdapter adapter = new GifAdapter(images);

            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            appName = getResources().getString(R.string.app_name);
            AdRecyclerAdapter.AdBuilder builder = AdRecyclerAdapter.AdBuilder.create("YOUR_PLACEMENT_ID", adapter);
            AdRecyclerAdapter adRecyclerAdapter = new AdRecyclerAdapter(builder.config, null);
            recyclerView.setAdapter(adRecyclerAdapter);

            // The rebuild is synchronous, so the spinner can be stopped as soon as the new adapter
            // is set.
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Binds ImageItem entries into cat_image1 cards. The list is stored as passed in, so it is the
     * same list object held by the category.
     */
    public class GifAdapter extends RecyclerView.Adapter {
        public Main2Activity activity = Main2Activity.this;
        public List<ImageItem> items;

        public GifAdapter(List<ImageItem> items) {
            String[] first = new String[]{String.valueOf(R.drawable.gradiantround)};

            String[] second = new String[]{
                    String.valueOf(R.drawable.gradiantround),
                    String.valueOf(R.drawable.gradiantroundtwo)
            };

            String[] third = new String[]{String.valueOf(R.drawable.gradiantround),
                    String.valueOf(R.drawable.gradiantroundtwo), String.valueOf(R.drawable.gradiantroundthree)
            };

            String[] fourth = new String[]{String.valueOf(R.drawable.gradiantround),
                    String.valueOf(R.drawable.gradiantroundfive),
                    String.valueOf(R.drawable.gradiantroundthree),
                    String.valueOf(R.drawable.gradiantroundfour)
            };
            // Only this assignment affects the adapter's state.
            this.items = items;

        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return new GifViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_image1, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            GifViewHolder holder = (GifViewHolder) viewHolder;

            final ImageItem item = this.items.get(position);
            holder.nameView.setText(item.name);
            if (this.items.size() != 1 && this.items.size() != 2) {
                this.items.size();
            }

            holder.downButton.setVisibility(View.VISIBLE);

            // Loads the thumbnail as a GIF at 480x853, with DiskCacheStrategy.ALL so both the
            // source and the resized result are kept in Glide's disk cache.
            RequestBuilder requestBuilder = Glide.with(Main2Activity.this).asGif();
            requestBuilder.load(item.thumbnail);
            ((RequestBuilder) ((RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)).override(480, 853)).into(holder.imageView);
            final ImageView down_icon = holder.downButton;
            // mkdirs only creates missing folders, so calling it on every bind leaves an existing
            // tempDir as it is.
            Main2Activity.saveDir = Main2Activity.tempDir;
            Main2Activity.saveDir.mkdirs();

            String urlftp = item.url;
            String[] filename = urlftp.split("/");


            Main2Activity.savePath = Main2Activity.saveDir.getAbsolutePath() + File.separator + filename[filename.length - 1];
            // The download badge shows whether the file already exists at bind time. A row
            // downloaded later keeps its badge until it is bound again.
            if (new File(Main2Activity.savePath).exists()) {
                down_icon.setVisibility(View.GONE);
            } else {
                down_icon.setVisibility(View.VISIBLE);
            }

            // A tap on the image passes this adapter, the item and its position to
            // Main2DownloadClickListener.
            holder.imageView.setOnClickListener(new Main2DownloadClickListener(this, item, position));
        }

        public class GifViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView downButton;
            public TextView nameView;

            public GifViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
                this.downButton = (ImageView) itemView.findViewById(R.id.down);

                LinearLayout cardcolor = (LinearLayout) itemView.findViewById(R.id.cardcolor);
                this.nameView = (TextView) itemView.findViewById(R.id.gif_name);


            }
        }
    }
    /**
     * Static accessor through which UrlTask reaches the progress panel.
     */
    public static RelativeLayout getProgressPanel(Main2Activity activity) {
        return activity.progressPanel;
    }
    TextView titleText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Views are looked up before the listeners and the adapter use them; titleText must be set
        // here before setText is called below.
        this.backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener());
        this.progressPanel = (RelativeLayout) findViewById(R.id.Rel_Progress);
        titleText = (TextView) findViewById(R.id.title_name);

        this.progressLayout = (RelativeLayout) findViewById(R.id.progLay);
        this.doneButton = (Button) findViewById(R.id.dok);
        this.progressLayout.setOnClickListener(new ProgressLayoutClickListener());
        this.progressBar = (NumberProgressBar) findViewById(R.id.arc_progress);

        this.animationView = (LottieAnimationView) findViewById(R.id.anim);
        this.doneAnimationView = (LottieAnimationView) findViewById(R.id.anim02);
        this.completeTitle = (TextView) findViewById(R.id.txtdon);
        this.completeMessage = (TextView) findViewById(R.id.txthold);

        recyclerView = (RecyclerView) findViewById(R.id.recy_single);

        // Reads the category chosen elsewhere through SharedState.categoryIndex; the title and the
        // image list come from the same entry.
        final ArrayList<ImageItem> images = Main3Activity.categoryList.get(SharedState.categoryIndex).images;
        titleText.setText(Main3Activity.categoryList.get(SharedState.categoryIndex).title);
        GifAdapter adapter = new GifAdapter(images);

        // Two columns, scrolling vertically; the staggered layout lets cards of different heights
        // pack together.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        appName = getResources().getString(R.string.app_name);

        // The GIF adapter is given to the ad builder, and the resulting AdRecyclerAdapter, not
        // GifAdapter, becomes the RecyclerView's adapter.
        AdRecyclerAdapter.AdBuilder builder = AdRecyclerAdapter.AdBuilder.create("YOUR_PLACEMENT_ID", adapter);
        AdRecyclerAdapter adRecyclerAdapter = new AdRecyclerAdapter(builder.config, null);


        recyclerView.setAdapter(adRecyclerAdapter);
        // mkdir creates one level only, so rootDir has to exist before tempDir is made inside it;
        // that is why these blocks run in this order.
        rootDir = new File(Environment.getExternalStorageDirectory(), appName);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        tempDir = new File(rootDir, "video_temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Refresh rebuilds the list through RefreshListener.
        this.swipeLayout.setOnRefreshListener(new RefreshListener());
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-private "Images" folder under one
     * fixed name, so each call replaces the last file. The Uri is built from the absolute path and
     * returned even when the write threw an IOException.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Images", MODE_PRIVATE);
        File destination = new File(directory, "UniqueFileName.jpg");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(destination);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //saved here
        return Uri.parse(destination.getAbsolutePath());
    }


    /**
     * Returns null for a malformed string, so callers must check the result before calling
     * openConnection.
     */
    public URL toUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("WrongConstant")
    public void startDownload(String url, boolean isOnline, final String albumTitle) {

        // Same last-segment rule as onBindViewHolder, so the row's badge and this method look at
        // the same file.
        String[] fileName = url.split("/");

        saveDir = tempDir;
        saveDir.mkdirs();

        savePath = saveDir.getAbsolutePath() + File.separator + fileName[fileName.length - 1];

        // Text after the last "/" of savePath, which on Android is the same last segment as above.
        Main2Activity.fileName = savePath.substring(savePath.lastIndexOf("/") + 1);

        SharedState.fileName = Main2Activity.fileName;

        DownloadTask downloadTask = new DownloadTask();
        File myFile = new File(savePath);
        // If the file exists it is opened with no network use; otherwise a download is attempted.
        if (myFile.exists()) {
            // Every third open of an already downloaded file shows an ad first
            AdManager.openCount++;
            // openCount goes 1, 2, 3. The first two opens start MaskImageActivity at once. The
            // third resets the count to 0 and starts it only from onAdClosed.
            if (AdManager.openCount == 3) {
                AdManager.openCount = 0;
                AdManager.getInstance().showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent myIntent2 = new Intent(Main2Activity.this, MaskImageActivity.class);
                        Main2Activity.this.startActivity(myIntent2);
                    }
                });
            } else {
                Intent myIntent2 = new Intent(Main2Activity.this, MaskImageActivity.class);
                Main2Activity.this.startActivity(myIntent2);
            }
        } else {
            // When isOnline is false and the file is missing, nothing happens. When isOnline is
            // true, a connection is required, and without one the user gets a toast.
            if (isOnline) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
                        // The URL and the local path arrive in doInBackground as params[0] and
                        // params[1].
                        downloadTask.execute(new String[]{url, savePath});
                    }
                } else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * onPreExecute shows progressPanel on the main thread, doInBackground decodes the response
     * body into a Bitmap off the main thread, and onPostExecute hides the panel again.
     */
    public class UrlTask extends AsyncTask<URL, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(URL... params) {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;

            try {
                // Only the first URL passed to execute is fetched.
                conn = (HttpURLConnection) params[0].openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null goes on to onPostExecute.
                bitmap = BitmapFactory.decodeStream(bis);

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                conn.disconnect();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            Main2Activity.getProgressPanel(Main2Activity.this).setVisibility(View.GONE);
            // SharedState.maskBitmap is set even when the fetch failed, and startDownload runs either
            // way.
            SharedState.maskBitmap = bitmap;
            Main2Activity.this.startDownload(Main2Activity.this.pendingUrl, true, pendingTitle);

            // A private copy is written only when decoding produced a bitmap.
            if (bitmap != null) {
                Main2Activity.this.saveBitmap(bitmap);

            }
        }

        @Override
        public void onPreExecute() {
            Main2Activity.this.progressPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies a URL to a file with OkHttp on a background thread. Progress goes to progressBar, and
     * the result switches the progress layout into its done state.
     */
    public class DownloadTask extends AsyncTask<String, Long, Boolean> {
        public Main2Activity activity = Main2Activity.this;
        public File outputFile;

        public DownloadTask() {

        }

        @Override
        public Boolean doInBackground(String... params) {


            Call call = null;
            try {
                Request.Builder builder = new Request.Builder();
                builder.url(params[0]);
                builder.get();
                call = new OkHttpClient().newCall(builder.build());
                Response response = call.execute();
                // Only 200 and 201 count as success. Any other code, for example 404, closes the
                // response and returns false, which shows "Download Failed."
                if (response.code() != 200 && response.code() != 201) {
                    response.close();
                    return Boolean.valueOf(false);
                }
                int i = 0;
                while (i < response.headers().size()) {
                    i = i + 1;
                }

                InputStream io = response.body().byteStream();
                FileOutputStream output = null;
                try {
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    // OkHttp reports -1 here when the server sends no length.
                    long contentlength = response.body().contentLength();
                    this.outputFile = new File(params[1]);
                    output = new FileOutputStream(this.outputFile);
                    // Copies 4096-byte chunks until read returns -1 at the end of the stream.
                    while (true) {
                        int count = io.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        output.write(buffer, 0, count);

                        // Values are sent as (bytes so far, total length) and read back in
                        // onProgressUpdate as progress[0] and progress[1].
                        publishProgress(new Long[]{Long.valueOf(total), Long.valueOf(contentlength)});
                        total += count;
                        // Cancellation is checked after each chunk, so a cancel stops at most one
                        // chunk later.
                        if (isCancelled()) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // A broken transfer leaves no partial file that a later tap would open.
                    this.outputFile.delete();
                    return Boolean.valueOf(false);
                } catch (Throwable e) {
                    // For any non-IO failure the input stream is closed and the error is rethrown,
                    // so the outer catch turns it into false.
                    if (io != null) {
                        io.close();
                    }
                    throw e;
                } finally {
                    // The output file and the response are closed on every exit path.
                    if (output != null) {
                        output.close();
                    }
                    response.close();
                }
                // A cancelled copy is deleted so the existence checks never treat it as a finished
                // download.
                if (isCancelled()) {
                    this.outputFile.delete();
                }
                return Boolean.valueOf(!isCancelled());
            } catch (Throwable e2) {
                e2.printStackTrace();
                return Boolean.valueOf(false);
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // The loading animation and the bar give way to the done animation and button, on
            // success and on failure alike; only the two texts differ.
            Main2Activity.this.animationView.cancelAnimation();
            Main2Activity.this.animationView.setVisibility(View.INVISIBLE);
            Main2Activity.this.progressBar.setVisibility(View.INVISIBLE);

            Main2Activity.this.doneAnimationView.setVisibility(View.VISIBLE);
            Main2Activity.this.doneButton.setVisibility(View.VISIBLE);

            Main2Activity.this.completeTitle.setText(isSuccess ? "Download Completed." : "Download Failed.");
            Main2Activity.this.completeMessage.setText(isSuccess ? "Yay, Download complete!" : "Please try again.");

            // The done button gets a Main2MaskClickListener built with this task.
            Main2Activity.this.doneButton.setOnClickListener(new Main2MaskClickListener(this));
        }

        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            // intValue keeps only the low 32 bits, so lengths above about 2 GB wrap around, and an
            // unknown length of -1 becomes the bar's maximum.
            Main2Activity.this.progressBar.setMax(progress[1].intValue());
            Main2Activity.this.progressBar.setProgress(progress[0].intValue());
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
            // progressLayout's own click listener swallows taps, which blocks the list while a
            // download runs.
            Main2Activity.this.progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
