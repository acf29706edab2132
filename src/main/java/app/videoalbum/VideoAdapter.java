/*
 * Binds a list of video file paths to grid rows, each row a VideoView that plays its file as a
 * muted, looping preview. VideoPreparedListener starts playback and mutes it, and
 * VideoCompletionListener restarts it at the end. Taps go through ItemClickListener to the
 * OnItemClickListener supplied by the owning fragment. Row and icon sizes are scaled from the
 * screen size read once in the constructor.
 */
package app.videoalbum;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvatro.effect.mv.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference, so getItemCount and each bind read the list's current contents.
     */
    public ArrayList<String> paths;
    public OnItemClickListener clickListener;
    public int screenHeight;
    public int screenWidth;
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder obj, final int n) {
        final VideoHolder videoHolder = (VideoHolder)obj;
        // Sizes are scaled from a 1080x1920 reference screen
        videoHolder.playIcon.setLayoutParams(new RelativeLayout.LayoutParams(85 * screenWidth / 1080, 85 * this.screenHeight / 1920));
        // On a 720x1280 screen the icon is 85*720/1080 = 56 by 85*1280/1920 = 56 pixels and the
        // row is 504*720/1080 = 336 by 887*1280/1920 = 591. Multiplying before dividing keeps the
        // truncation to the last step.
        videoHolder.rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(504 * screenWidth / 1080, 887 * this.screenHeight / 1920));
        // Loads the file; playback starts only once VideoPreparedListener is called.
        videoHolder.videoView.setVideoPath(this.paths.get(n));
        videoHolder.videoView.setOnPreparedListener(new VideoPreparedListener(this, videoHolder));
        videoHolder.videoView.setOnCompletionListener(new VideoCompletionListener(this, videoHolder));
        // A new listener on each bind, so a recycled row view reports its current position rather
        // than the one it had before.
        videoHolder.itemView.setOnClickListener(new ItemClickListener(this, n));
    }
    
    @Override
    public int getItemCount() {
        return this.paths.size();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new VideoHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.workrow_image, viewGroup, false));
    }
    
    public VideoAdapter(final ArrayList<String> paths, final Context context, final OnItemClickListener clickListener) {
        this.paths = paths;
        this.clickListener = clickListener;
        // Read only here, so rows keep the sizes of the screen at the time the adapter was
        // created.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }
    
    public class VideoHolder extends RecyclerView.ViewHolder
    {
        public ImageView playIcon;
        public RelativeLayout rowLayout;
        public VideoView videoView;
        
        public VideoHolder(final View view) {
            super(view);
            // Looks up the views by id in the workrow_image row layout, so the ids must exist
            // there or these fields stay null.
            this.videoView = (VideoView)view.findViewById(R.id.gridImage);
            this.rowLayout = (RelativeLayout)view.findViewById(R.id.rowLay);
            this.playIcon = (ImageView)view.findViewById(R.id.play);
            final RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.lay);
        }
    }
}
