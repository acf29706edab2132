/*
 * Click handler for one item of Main2Activity's GifAdapter. It stores the item's label in
 * SharedState and starts the activity's UrlTask on the item's download URL, keeping the task in
 * loadTask. It then records the item's url, description, title and download URL as the pending
 * selection.
 */
package app.ui;

import android.view.View;

import app.data.ImageItem;
import app.data.SharedState;

import com.dorvatro.effect.mv.constants.Main2Activity;

import java.io.File;

public class Main2DownloadClickListener implements View.OnClickListener {
    public final Main2Activity.GifAdapter owner;
    public final ImageItem item;
    public final int position;

    public Main2DownloadClickListener(Main2Activity.GifAdapter owner, ImageItem item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String[] parts = item.url.split("/");
        String fileName = parts[parts.length - 1];
        String localPath = Main2Activity.tempDir.getAbsolutePath() + File.separator + fileName;

        // A static field, so each click overwrites the value from the one before.
        SharedState.chromaColor = item.label;

        // Start download task
        owner.activity.loadTask = owner.activity. new UrlTask().execute(owner.activity.toUrl(item.downloadUrl));

        // Remember the current selection
        owner.activity.pendingUrl = item.url;
        owner.activity.pendingNote = item.description;
        owner.activity.pendingTitle = item.title;
        owner.activity.pendingTag = item.downloadUrl;
    }

}
