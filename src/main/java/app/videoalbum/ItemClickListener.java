/*
 * Forwards a tap on one grid row to the adapter's clickListener, passing the tapped view and the
 * row position captured when the row was bound.
 */
package app.videoalbum;

import android.view.View;

public class ItemClickListener implements View.OnClickListener
{
    public final VideoAdapter adapter;
    public final int position;
    
    public ItemClickListener(final VideoAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onClick(final View view) {
        this.adapter.clickListener.onItemClick(view, this.position);
    }
}
