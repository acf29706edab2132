package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A AdSpanSizeLookup which is wrapping default span size lookup.<br/>
 * Ad items take the span size of the wrapped lookup.
 * All other items span 1.
 */
public class AdSpanSizeLookup extends GridLayoutManager.c_2 {
    public final AdRecyclerAdapter adapter;
    public final GridLayoutManager.c_2 spanLookup;

    public AdSpanSizeLookup(AdRecyclerAdapter adapter, GridLayoutManager.c_2 spanLookup) {
        this.adapter = adapter;
        this.spanLookup = spanLookup;
    }

    /**
     * Uses the adapter's own ad-position rule. Ad rows take the wrapped span, every other row
     * spans 1.
     */
    @Override
    public int a(int position) {
        if (adapter.isAdPosition(position)) {
            return spanLookup.a(position);
        } else {
            return 1;
        }
    }

}
