/*
 * Shows remote image categories and downloads a tapped image into a cache folder before opening
 * MaskImageActivity. onCreate requests the category list through Retrofit and builds two lists on
 * the same categoryList: a vertical list where each row holds a horizontal image strip, and a
 * horizontal strip of category names. A file in tempDir named after the last segment of an image
 * URL counts as cached. ImageAdapter uses that check to hide the download badge, and startDownload
 * uses it to choose between opening the mask screen and running DownloadTask. UrlTask fetches a
 * bitmap into SharedState and then calls startDownload with the pending fields. The static tempDir
 * must be set in onCreate before any adapter binds or a download starts.
 */
package com.dorvatro.effect.mv.constants;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;

import app.device.system.tools.network.NetworkUtils;
import app.ads.AdManager;
import app.api.ApiClient;
import app.api.MakerApi;
import app.data.ApiResponse;
import app.video.effect.common.model.CategoryItem;
import app.data.ImageItem;
import app.data.SharedState;
import app.ui.Main3DownloadClickListener;
import app.ui.Main3ItemClickListener;
import app.ui.Main3ListClickListener;
import app.ui.Main3MaskClickListener;
import app.ui.NotesDatabaseHelper;

import notes.database.model.NoteItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The nested adapters and tasks each keep an activity reference, and their instances, not the
 * activity, are what the app.ui click listeners receive.
 */
public class Main3Activity extends AppCompatActivity {

    /**
     * Created in onCreate; startDownload uses it to write a note row before a download starts.
     */
    public NotesDatabaseHelper dbHelper;
    public RelativeLayout progressLayout;
    public Button doneButton;
    public SwipeRefreshLayout swipeContainer;
    public NumberProgressBar progressBar;
    public LottieAnimationView doneAnimationView;
    public LottieAnimationView animationView;
    public TextView completeTitle;
    public AsyncTask downloadTask;
    /**
     * Seeded from the database in onCreate; startDownload inserts each newly written note at index
     * 0, so the list stays newest first.
     */
    public List<NoteItem> noteList = new ArrayList<>();
    public TextView completeMessage;
    public LinearLayout nodata;
    public RelativeLayout yesdata;
    /**
     * UrlTask.onPostExecute reads pendingUrl, pendingTitle and pendingNote, so they must be set
     * before that task runs.
     */
    public String pendingTitle, pendingNote, pendingUrl, pendingTag;
    public ImageView backArrow;
    public RecyclerView oneImageRecyclerView;
    public RecyclerView oneCategoryRecyclerView;
    public RelativeLayout progressView;
    public CategoryAdapter categoryAdapter;
    public NativeBannerAd nativeAd;
    public RelativeLayout adsTextLayout;
    public ConnectivityManager conMgr;
    public NetworkInfo networkInfo;

    private Handler mHandler = new Handler();

    public String appName;

    /**
     * appDir is a folder named after the app_name string under the external storage root; tempDir
     * is its video_temp subfolder and holds the downloaded files.
     */
    public static File appDir;
    public static File tempDir;
    /**
     * startDownload and every ImageAdapter bind overwrite these statics, so they hold the path
     * from whichever of the two ran last.
     */
    public static String downloadPath;

    public static File downloadDir;
    public static String fileName;
    /**
     * Replaced on each successful API response; both the category adapter and the name adapter are
     * built on this same list.
     */
    public static List<CategoryItem> categoryList;

    /**
     * Checked in onCreate and again in onRequestPermissionsResult, both with request code 100.
     */
    public String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Stops at the first permission not granted and returns false. A null context, a null array or
     * an empty array all give true, because no check runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-private "Images" directory. The file
     * name is fixed, so each call replaces the previous image. An IOException is only printed, and
     * the path is still returned. The Uri is parsed from a plain absolute path, so it has no
     * scheme.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, "UniqueFileName.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(mypath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(mypath.getAbsolutePath());
    }


    /**
     * Decides between opening a cached file and downloading it. The cache key is the last "/"
     * segment of path. For "a/b/pic.jpg" the file is tempDir/pic.jpg. An existing file opens
     * MaskImageActivity. A missing file starts a download only when save is true; with save false
     * nothing happens.
     */
    @SuppressLint("WrongConstant")
    public void startDownload(String path, boolean save, String title, String note) {
        // For "a/b/pic.jpg" the split gives ["a", "b", "pic.jpg"], and the last element becomes
        // the file name.
        String[] imageName = path.split("/");

        downloadDir = tempDir;
        downloadDir.mkdirs();
        downloadPath = downloadDir.getAbsolutePath() + File.separator + imageName[imageName.length - 1];
        // Taking the text after the last "/" of downloadPath yields the same segment, here
        // "pic.jpg".
        fileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
        // Copied into SharedState so code outside this activity can read the name of the current
        // file.
        SharedState.fileName = fileName;

        DownloadTask task = new DownloadTask();

        // The file already exists, so no network is needed and only the mask screen is opened.
        if (new File(downloadPath).exists()) {
            AdManager.clickCount++;

            // The shared counter adds one per cached open. With the counter at 0, the first two
            // taps reach 1 and 2 and open directly. The third reaches 3, resets to 0, and opens
            // the screen only after the ad closes.
            if (AdManager.clickCount == 3) {
                AdManager.clickCount = 0;

                AdManager.getInstance().showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(Main3Activity.this, MaskImageActivity.class);
                        startActivity(intent);
                    }
                });
            } else {

                Intent intent = new Intent(Main3Activity.this, MaskImageActivity.class);
                startActivity(intent);
            }

        } else {
            if (save) {
                // The insert supplies only the note text. The row is then read back by its
                // returned id, so the NoteItem carries the id and timestamp as stored in the
                // database.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("note", note);
                long newNoteId = db.insert("notes", null, values);
                db.close();

                SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
                Cursor cursor = dbRead.query("notes", new String[]{"id", "note", "timestamp"},
                        "id=?", new String[]{String.valueOf(newNoteId)}, null, null, null, null);

                NoteItem newNote;
                if (cursor != null)
                    cursor.moveToFirst();

                newNote = new NoteItem(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("note")),
                        cursor.getString(cursor.getColumnIndex("timestamp"))
                );
                cursor.close();

                // Placed at the head so noteList keeps the newest-first order it was loaded in.
                noteList.add(0, newNote);

                // With no network the note row stays saved, but no download starts and only a
                // toast is shown.
                if (!NetworkUtils.isNetworkAvailable(Main3Activity.this)) {
                    Toast.makeText(Main3Activity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else if (task.getStatus() != AsyncTask.Status.RUNNING) {
                    // The task receives the source URL and the destination path in that order,
                    // matching urls[0] and urls[1] in doInBackground.
                    task.execute(path, downloadPath);
                }
            }

        }

    }

    @Override
    public void onBackPressed() {

        finish();

    }

    /**
     * Streams one URL into one file. The parameters are {url, destinationPath}, progress values
     * are {downloadedBytes, totalBytes}, and the result is true only when the whole body was
     * written.
     */
    public class DownloadTask extends AsyncTask<String, Long, Boolean> {
        public Main3Activity activity = Main3Activity.this;
        public File outputFile;

        @Override
        public Boolean doInBackground(String... urls) {

            InputStream inputStream = null;

            try {
                OkHttpClient client = new OkHttpClient();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urls[0]);
                requestBuilder.get();
                okhttp3.Call call = client.newCall(requestBuilder.build());

                okhttp3.Response response = call.execute();

                // Only 200 and 201 count as success; any other status closes the response and the
                // method falls through to return false.
                if (response.code() == 200 || response.code() == 201) {
                    int count;

                    for (int i = 0; i < response.headers().size(); i++) {
                    }

                    inputStream = response.body().byteStream();
                    OutputStream output = null;

                    try {
                        // The body is copied in chunks of up to 4096 bytes, so progress is
                        // reported once per chunk.
                        byte data[] = new byte[4096];
                        long downloadedSize = 0;
                        // OkHttp reports -1 here when the server sends no length.
                        long contentLength = response.body().contentLength();

                        outputFile = new File(urls[1]);

                        output = new FileOutputStream(outputFile);

                        while ((count = inputStream.read(data)) != -1) {
                            output.write(data, 0, count);

                            // Progress is published before count is added, so it trails by one
                            // chunk. After the first 4096-byte read it reports 0, and after the
                            // second it reports 4096.
                            Long[] progressData = new Long[2];
                            progressData[0] = downloadedSize;
                            progressData[1] = contentLength;
                            publishProgress(progressData);

                            downloadedSize += count;

                            // Cancellation is checked after each chunk; a cancelled task deletes
                            // the file it had started so it is not treated as cached later.
                            if (isCancelled()) {
                                outputFile.delete();
                                return false;
                            }
                        }
                        return true;
                    } catch (IOException e) {
                        // A broken transfer leaves no partial file to be taken as cached.
                        outputFile.delete();
                    } catch (Throwable e) {
                        // Errors other than IOException close the input stream and are rethrown,
                        // and the outer catch turns them into false.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        throw e;
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                        response.close();
                    }
                } else {
                    response.close();
                }

            } catch (Throwable e) {
                // Any failure, including one from building or executing the request, is printed
                // and reported as false.
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // progressLayout is shown here on the UI thread before doInBackground starts.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressUpdate(Long... progressData) {
            super.onProgressUpdate(progressData);

            // intValue truncates, so sizes beyond the int range would not show correctly.
            progressBar.setMax(progressData[1].intValue());
            progressBar.setProgress(progressData[0].intValue());
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The spinner animation and bar are swapped for the completion animation whatever the
            // result; only the two texts depend on it.
            doneButton.setVisibility(View.VISIBLE);
            animationView.cancelAnimation();
            animationView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            doneAnimationView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);

            completeTitle.setText(result ? "Download Completed." : "Download Failed.");
            completeMessage.setText(result ? " Yay, Download complete!" : " Please try again.");

            // The listener receives the task itself, so through its activity field it can reach
            // this screen.
            doneButton.setOnClickListener(new Main3MaskClickListener(this));

        }

    }

    /**
     * Binds one row per category: a title, a second clickable text view and a nested horizontal
     * list of that category's images.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        public Main3Activity activity = Main3Activity.this;

        public List<CategoryItem> categories;

        public CategoryAdapter(List<CategoryItem> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cat_adapter, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            CategoryItem item = categories.get(position);
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.snapTextView.setText(item.title);
            // The adapter and position are passed so the click can find this row in categories.
            categoryViewHolder.snapTextView1.setOnClickListener(new Main3ListClickListener(this, position));
            // A new ImageAdapter and layout manager are created on every bind, so a recycled row
            // always shows the images of its current category.
            ImageAdapter imageAdapter = new ImageAdapter(item.images);
            LinearLayoutManager manager = new LinearLayoutManager(Main3Activity.this, LinearLayoutManager.HORIZONTAL, false);
            categoryViewHolder.recyclerView.setLayoutManager(manager);
            categoryViewHolder.recyclerView.setAdapter(imageAdapter);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public TextView snapTextView;
            public RecyclerView recyclerView;
            public TextView snapTextView1;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                snapTextView = itemView.findViewById(R.id.snapTextView);
                snapTextView1 = itemView.findViewById(R.id.snapTextView1);
                recyclerView = itemView.findViewById(R.id.recyclerView);

                Shader myShader = new LinearGradient(0f, 0f, 0f, snapTextView.getTextSize(),
                        getResources().getColor(R.color.startcolor),
                        getResources().getColor(R.color.endcolor),
                        Shader.TileMode.MIRROR
                );

            }
        }
    }

    /**
     * Loads each thumbnail with Glide and shows the download badge only when the image is not yet
     * in tempDir.
     */
    public class ImageAdapter extends RecyclerView.Adapter {
        public Main3Activity activity = Main3Activity.this;

        public List<ImageItem> images;

        public ImageAdapter(List<ImageItem> images) {
            this.images = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cat_image, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ImageItem item = images.get(position);

            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Glide is tied to the activity, so loads are managed with its lifecycle.
            RequestBuilder<Drawable> requestBuilder = Glide.with(Main3Activity.this).asDrawable();
            requestBuilder.load(item.url);
            requestBuilder.into(imageViewHolder.imageView);

            imageViewHolder.download.setVisibility(View.VISIBLE);

            // Repeats startDownload's path rule and, as a side effect, overwrites the static
            // downloadDir and downloadPath on every bind.
            downloadDir = tempDir;
            downloadDir.mkdirs();
            String[] imageName = item.url.split("/");
            downloadPath = downloadDir.getAbsolutePath() + File.separator + imageName[imageName.length - 1];

            // For a URL ending in "/pic.jpg", an existing tempDir/pic.jpg hides the badge;
            // otherwise the badge stays visible.
            if (new File(downloadPath).exists()) {
                imageViewHolder.download.setVisibility(View.GONE);
            } else {
                imageViewHolder.download.setVisibility(View.VISIBLE);
            }
            // The listener receives the adapter, the item and its position, so it can act on the
            // tapped image.
            imageViewHolder.imageView.setOnClickListener(new Main3DownloadClickListener(this,item,position));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public ImageView download;

            public ImageViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                download = itemView.findViewById(R.id.down);

            }
        }
    }

    /**
     * Shows one tappable title per category; the click listener receives the adapter and the row
     * position.
     */
    public class CategoryNameAdapter extends RecyclerView.Adapter {
        public Main3Activity activity = Main3Activity.this;
        public List<CategoryItem> items;

        public CategoryNameAdapter(List<CategoryItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_name, parent, false);
            return new CategoryNameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryNameViewHolder nameViewHolder = (CategoryNameViewHolder) holder;
            CategoryItem item = items.get(position);
            nameViewHolder.textView.setText(item.title);
            nameViewHolder.textView.setOnClickListener(new Main3ItemClickListener(this,position));
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        public class CategoryNameViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public CategoryNameViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.name_cat);
            }
        }
    }

    /**
     * Fetches a bitmap from a URL while progressView covers the screen. The result is the decoded
     * Bitmap, or null when the fetch or decoding fails.
     */
    public class UrlTask extends AsyncTask<URL, Integer, Object> {


        @Override
        public void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(URL... params) {

            URL url = params[0];
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    // BitmapFactory returns null when the stream is not a decodable image, and
                    // that null becomes the result.
                    return BitmapFactory.decodeStream(bufferedInputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {

                    // The connection is closed whether decoding succeeded or threw.
                    connection.disconnect();
                }

            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            final Bitmap bitmapResult = (Bitmap) result;
            // The overlay is hidden before any further work, whether or not a bitmap arrived.
            progressView.setVisibility(View.GONE);


            // Stored even when it is null, so readers of SharedState.maskBitmap must handle a
            // missing bitmap.
            SharedState.maskBitmap=bitmapResult;

            // Called with save true, so an uncached file writes a note row and starts
            // DownloadTask, while a cached one opens the mask screen.
            startDownload(pendingUrl, true, pendingTitle, pendingNote);



            // Only a decoded bitmap is also written to the private Images file.
            if (bitmapResult != null) {

                Uri savedImageURI = saveBitmap(bitmapResult);

            }
        }
    }

    /**
     * Returns null for a malformed string after printing the exception.
     */
    public URL toUrl(String src) {
        try {
            return new URL(src);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Sets up the views, the ad, a connectivity notice, permissions, the database, the first API
     * request, the storage folders and pull-to-refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        backArrow = findViewById(R.id.back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle back arrow click
                onBackPressed();
            }
        });

        adsTextLayout = findViewById(R.id.adstext);
        // When the banner loads, the placeholder text layout is hidden and the rendered ad view is
        // added into banner_container.
        nativeAd = new NativeBannerAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                adsTextLayout.setVisibility(View.GONE);
                // Add the rendered ad view into the ad container
                View adView = NativeBannerAdView.render(Main3Activity.this, nativeAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = findViewById(R.id.banner_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
        // Connectivity is checked once at creation. If it is missing, a dialog with an OK button
        // that dismisses it is shown, and setup continues.
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            final Dialog dialog = new Dialog(Main3Activity.this, R.style.ios_dialog_style);
            dialog.setContentView(R.layout.custom);
            dialog.setTitle("Title...");
            TextView ok = dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        }

        progressView = findViewById(R.id.Rel_Progress);
        nodata=findViewById(R.id.nodata);
        yesdata=findViewById(R.id.yesdata);
        progressView.setVisibility(View.GONE);
        // The empty listener makes the overlay clickable, so while it is visible it takes the taps
        // instead of the views beneath.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The request code 100 is the one handled in onRequestPermissionsResult.
        if (!hasPermissions(Main3Activity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
        }

        oneImageRecyclerView = findViewById(R.id.recycler);
        oneCategoryRecyclerView = findViewById(R.id.rv_catname);
        oneCategoryRecyclerView.setLayoutFrozen(true);
        swipeContainer = findViewById(R.id.swipeContainer);
        dbHelper = new NotesDatabaseHelper(Main3Activity.this);
        // Existing notes are loaded before any download can prepend a new one.
        noteList.addAll(dbHelper.queryNotes());
        progressLayout = findViewById(R.id.progLay);
        doneButton = findViewById(R.id.dok);
        // Like progressView, the download overlay takes taps so the list beneath cannot be used
        // while a download is shown.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        progressBar = findViewById(R.id.arc_progress);
        TextView tView = findViewById(R.id.tView);
        animationView = findViewById(R.id.anim);
        doneAnimationView = findViewById(R.id.anim02);
        completeTitle = findViewById(R.id.txtdon);
        completeMessage=findViewById(R.id.txthold);

        MakerApi service = ApiClient.getRetrofit().create(MakerApi.class);

        // Retrofit delivers this callback on the main thread after onCreate returns, so tempDir
        // below is already set when the adapters first bind.
        service.getMakerList().enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                // A non-success status such as 404 goes to onFailure with "HTTP 404" and shows the
                // no-data layout.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                nodata.setVisibility(View.GONE);
                yesdata.setVisibility(View.VISIBLE);
                ApiResponse apiResponse = response.body();
                // The static list is replaced, and both adapters below are built on this new
                // instance.
                categoryList = apiResponse.data;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(Main3Activity.this, 1, GridLayoutManager.VERTICAL, false);
                categoryAdapter = new CategoryAdapter(categoryList);
                oneImageRecyclerView.setLayoutManager(gridLayoutManager);
                oneImageRecyclerView.setItemAnimator(new DefaultItemAnimator());
                oneImageRecyclerView.setAdapter(categoryAdapter);
                // Both adapters share categoryList, so a position in the name strip refers to the
                // same category as in the main list.
                CategoryNameAdapter categoryNameAdapter = new CategoryNameAdapter(categoryList);

                LinearLayoutManager gr = new LinearLayoutManager(Main3Activity.this, LinearLayoutManager.HORIZONTAL, false);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
                GridLayoutManager glm = new GridLayoutManager(Main3Activity.this, 1, GridLayoutManager.HORIZONTAL, false);
                // The name strip here uses a horizontal staggered grid with one row.
                oneCategoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                oneCategoryRecyclerView.setAdapter(categoryNameAdapter);


            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                nodata.setVisibility(View.VISIBLE);
                yesdata.setVisibility(View.GONE);
            }
        });

        appName = getResources().getString(R.string.app_name);
        // mkdir creates only this one level, because its parent is the storage root.
        appDir = new File(Environment.getExternalStorageDirectory(), appName);
        if (!appDir.exists())
            appDir.mkdir();


        // This is the folder that startDownload and ImageAdapter check for cached files.
        tempDir = new File(appDir, "video_temp");
        if (!tempDir.exists())
            tempDir.mkdir();

        // A pull waits 3000 ms and then repeats the category request, rebuilding both lists from
        // the new response.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MakerApi service = ApiClient.getRetrofit().create(MakerApi.class);

                        service.getMakerList().enqueue(new Callback<ApiResponse>() {

                            @Override
                            public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                                if (!response.isSuccessful()) {
                                    onFailure(call, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                nodata.setVisibility(View.GONE);
                                yesdata.setVisibility(View.VISIBLE);
                                ApiResponse apiResponse = response.body();
                                categoryList = apiResponse.data;
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(Main3Activity.this, 1, GridLayoutManager.VERTICAL, false);
                                categoryAdapter = new CategoryAdapter(categoryList);
                                oneImageRecyclerView.setLayoutManager(gridLayoutManager);
                                oneImageRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                oneImageRecyclerView.setAdapter(categoryAdapter);
                                CategoryNameAdapter categoryNameAdapter = new CategoryNameAdapter(categoryList);

                                LinearLayoutManager gr = new LinearLayoutManager(Main3Activity.this, LinearLayoutManager.HORIZONTAL, false);
                                // After a refresh the name strip is laid out in two horizontal
                                // rows, unlike the single row used on first load.
                                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                                GridLayoutManager glm = new GridLayoutManager(Main3Activity.this, 2, GridLayoutManager.HORIZONTAL, false);
                                oneCategoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                                oneCategoryRecyclerView.setAdapter(categoryNameAdapter);
                                // The refresh indicator is cleared in both callbacks.
                                swipeContainer.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {
                                nodata.setVisibility(View.VISIBLE);
                                yesdata.setVisibility(View.GONE);
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                }, 3000);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles only code 100, the code used for the storage permissions; other codes only reach the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // This asks again as long as any permission is still missing and the system will
                // still show the prompt, so it repeats until both are granted or refused for good.
                if (!hasPermissions(Main3Activity.this, PERMISSIONS)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            PERMISSIONS, 100);
                }
                return;
            }
        }
    }

}
