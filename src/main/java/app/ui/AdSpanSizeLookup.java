package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A AdSpanSizeLookup which is wrapping default span size lookup.<br/>
 * Ad items take the span size of the wrapped lookup.
 * All other items span 1.
 */
public class AdSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final AdRecyclerAdapter adapter;
    public final GridLayoutManager.SpanSizeLookup spanLookup;

    public AdSpanSizeLookup(AdRecyclerAdapter adapter, GridLayoutManager.SpanSizeLookup spanLookup) {
        this.adapter = adapter;
        this.spanLookup = spanLookup;
    }

    /**
     * Uses the adapter's own ad-position rule. Ad rows take the wrapped span, every other row
     * spans 1.
     */
    @Override
    public int getSpanSize(int position) {
        if (adapter.isAdPosition(position)) {
            return spanLookup.getSpanSize(position);
        } else {
            return 1;
        }
    }

}
