/*
 * Click handler for one image in Main3Activity's ImageAdapter. It does what the Main2 download
 * handler does, but against Main3Activity: it stores the label in SharedState, starts UrlTask into
 * downloadTask and keeps the item's fields as the pending selection.
 */
package app.ui;

import android.view.View;

import app.data.ImageItem;
import app.data.SharedState;

import com.dorvatro.effect.mv.constants.Main3Activity;

import java.io.File;

public class Main3DownloadClickListener implements View.OnClickListener {
    public final Main3Activity.ImageAdapter owner;
    public final ImageItem item;
    public final int position;

    public Main3DownloadClickListener(Main3Activity.ImageAdapter owner, ImageItem item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String[] parts = item.url.split("/");
        String fileName1 = parts[parts.length - 1];
        String localPath = Main3Activity.tempDir.getAbsolutePath() + File.separator + fileName1;
        SharedState.chromaColor = item.label;
        owner.activity.downloadTask = owner.activity.new UrlTask().execute(owner.activity.toUrl(item.downloadUrl));
        // The pending fields are set right after the task starts, all from the same item.
        owner.activity.pendingUrl = item.url;
        owner.activity.pendingNote = item.description;
        owner.activity.pendingTitle = item.title;
        owner.activity.pendingTag = item.downloadUrl;
    }
}
