package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A AdSpanSizeLookup which is wrapping default span size lookup.<br/>
 * Ad items take the whole row.
 * All other items take the span that the wrapped lookup gives their content position.
 */
public class AdSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final AdRecyclerAdapter adapter;
    public final GridLayoutManager.SpanSizeLookup spanLookup;

    public AdSpanSizeLookup(AdRecyclerAdapter adapter, GridLayoutManager.SpanSizeLookup spanLookup) {
        this.adapter = adapter;
        this.spanLookup = spanLookup;
    }

    /**
     * Uses the adapter's own ad-position rule. Ad rows take the grid's span count, every other row
     * the wrapped span of its position without the ads before it.
     */
    @Override
    public int getSpanSize(int position) {
        if (adapter.isAdPosition(position)) {
            return adapter.config.gridLayoutManager.getSpanCount();
        } else {
            return spanLookup.getSpanSize(position - (position + 1) / (adapter.config.adItemInterval + 1));
        }
    }

}
