/*
 * Lists history entries under a header row, using TypedListAdapter's header-plus-items scheme. The
 * header is a HistoryBatchViewHolder wired to headerCallback, and each item is a HistoryHolder
 * wired to itemCallback. inflater and both callbacks must be set before rows are created. Each
 * bind copies editMode onto the holder, so a change to editMode takes effect on the next rebind.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.ui.widget.SwipeRevealLayout;

import java.util.Iterator;
import java.util.List;

import app.ui.viewholder.ClickableViewHolder;
import app.ui.viewholder.HistoryBatchViewHolder;
import app.ui.viewholder.HistoryHolder;
import app.ui.viewholder.ItemHolder;
import app.ui2.HistoryFragment;

public final class HistoryAdapter extends TypedListAdapter {
    public LayoutInflater inflater;
    public boolean editMode;
    public HistoryFragment itemCallback;
    public HistoryFragment headerCallback;

    public HistoryAdapter(AppCompatActivity activity, List items) {
        super(activity, items);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Each recycled holder is cast to ItemHolder. A swipe row is closed without animation so a
        // reused view never reappears swiped open.
        View view = ((ItemHolder)holder).itemView;
        if (view instanceof SwipeRevealLayout) {
            // close the swipe layout of the recycled view
            ((SwipeRevealLayout)view).close(false);
        }
    }

    @Override
    public final void bindHeader(ClickableViewHolder holder) {}

    @Override
    public final void bindItem(ClickableViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder)holder;
        if (itemHolder instanceof HistoryHolder) {
            HistoryHolder historyHolder = (HistoryHolder)itemHolder;
            historyHolder.selectionMode = editMode;
            // Swiping is off in edit mode so rows act as selectable items; leaving edit mode turns
            // it back on at the next bind.
            historyHolder.swipeLayout.setRevealEnabled(!editMode);
        }
        itemHolder.bind(position, super.items.get(position));
    }

    @Override
    public final ClickableViewHolder createHeaderHolder(ViewGroup parent) {
        HistoryBatchViewHolder historyBatchViewHolder = new HistoryBatchViewHolder(inflater.inflate(R.layout.layout_history_header, parent, false));
        historyBatchViewHolder.historyFragment = headerCallback;
        return historyBatchViewHolder;
    }

    @Override
    public final ClickableViewHolder createItemHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.listitem_enlarge_history, parent, false);
        HistoryHolder historyHolder = new HistoryHolder(v);
        historyHolder.selectionMode = false;
        historyHolder.context = v.getContext();
        historyHolder.owner = itemCallback;
        return historyHolder;
    }

    /**
     * Every item must be an EnlargeLog or the cast throws. The full redraw is needed for the
     * cleared checkboxes to show.
     */
    public final void uncheckAll() {
        Iterator it = super.items.iterator();
        while (it.hasNext()) {
            ((EnlargeLog)it.next()).isChecked = false;
        }
        notifyDataSetChanged();
    }
}
