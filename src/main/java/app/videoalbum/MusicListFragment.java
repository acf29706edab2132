/*
 * Shows the files under the app's videomusic folder on external storage as a two-column grid,
 * newest first, and opens the player activity for a tapped entry. onCreateView inflates the
 * layout, keeps it in rootView and calls loadMusic. loadMusic rebuilds the static musicPaths list
 * and a fresh VideoAdapter bound to it. When the player returns, onActivityResult runs loadMusic
 * again on the saved rootView, so the grid shows files added or removed in the meantime.
 */
package app.videoalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.constants.Video_Player;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MusicListFragment extends Fragment
{
    /**
     * Static, so every instance shares it; loadMusic replaces it with a new list instead of
     * clearing it, and both the adapter and the click handler read the list built by the latest
     * load.
     */
    public static ArrayList<String> musicPaths;
    public VideoAdapter adapter;
    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Passed to startActivityForResult; onActivityResult ignores the code and reloads for any
     * returning result.
     */
    public int requestCode;
    
    static {
        MusicListFragment.musicPaths = new ArrayList<String>();
    }
    
    public MusicListFragment() {
        this.requestCode = 10;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    // Reload the list when returning from the player
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // Needs adapter and rootView from an earlier onCreateView; before that both are null and
        // this method would throw.
        this.adapter.notifyDataSetChanged();
        this.loadMusic(this.rootView);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.activity_my_album, viewGroup, false);
        this.loadMusic(this.rootView);
        return this.rootView;
    }
    
    public void loadMusic(final View view) {
        final String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        final String string = this.getResources().getString(R.string.app_name);
        // With storage root R and app name A the folder is R/A/videomusic, so renaming the app
        // string moves the folder that is read.
        final File file = new File(absolutePath + "/" + string + "/videomusic");
        MusicListFragment.musicPaths = new ArrayList<String>();
        final File[] listFiles = file.listFiles();
        // null when the path is missing, not a folder, or can't be listed
        if (listFiles != null) {
            // LASTMODIFIED_REVERSE puts the most recently modified file at index 0, which becomes
            // the top-left cell of the grid.
            Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < listFiles.length; ++i) {
                final String absolutePath2 = listFiles[i].getAbsolutePath();
                // A substring test, so "clip.mp4.tmp" is listed but "clip.MP4" is not, and a
                // folder whose name contains ".mp4" is listed as well.
                if (absolutePath2.contains(".mp4")) {
                    MusicListFragment.musicPaths.add(absolutePath2);
                }
            }
        }
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // Each load builds a new adapter over the new list, replacing the one the RecyclerView
        // held.
        this.adapter = new VideoAdapter(MusicListFragment.musicPaths, this.getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int n) {
                final Intent intent = new Intent(MusicListFragment.this.getActivity(), Video_Player.class);
                // The position comes from the adapter, so it indexes the same list the grid was
                // built from.
                intent.putExtra("videourl", MusicListFragment.musicPaths.get(n));
                MusicListFragment.this.startActivityForResult(intent, MusicListFragment.this.requestCode);
            }
        });
        // Two cells per row; five files fill two full rows plus one cell.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
    }
}
