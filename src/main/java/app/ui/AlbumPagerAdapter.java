package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.videoalbum.MusicListFragment;
import app.videoalbum.VideoListFragment;

/**
 * A `FragmentStatePagerAdapter` subclass that carries a mutable `pageCount`, starting at `startCount`.
 */
public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
    public int pageCount;

    public AlbumPagerAdapter(FragmentManager fm, int startCount) {
        super(fm);
        this.pageCount = startCount;
    }

    /**
     * The first page lists the made videos, the second the videos with changed music.
     */
    @Override
    public Fragment getItem(int index) {
        return index == 0 ? new VideoListFragment() : new MusicListFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
