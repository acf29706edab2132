package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.videoalbum.MusicListFragment;
import app.videoalbum.VideoListFragment;

/**
 * A `FragmentStatePagerAdapter` subclass that carries a mutable `position`, starting at `startPosition`.
 */
public class PositionedFragmentState extends FragmentStatePagerAdapter {
    public int position;

    public PositionedFragmentState(FragmentManager fm, int startPosition) {
        super(fm);
        this.position = startPosition;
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
        return position;
    }

}
