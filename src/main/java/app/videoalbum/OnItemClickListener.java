/*
 * Callback through which a fragment receives a tapped row's view and position.
 */
package app.videoalbum;

import android.view.View;

public interface OnItemClickListener
{
    void onItemClick(final View p0, final int p1);
}
