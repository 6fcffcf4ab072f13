/*
 * Lists EnlargeLog entries under one header row, relying on HeaderRecyclerViewAdapter for the row
 * count and view types. Each new header holder is inflated and given the header listener, and each
 * item holder is given the item listener. Every item bind also pushes the current selectable flag
 * to the holder, so a setSelectable call reaches the visible rows through the full refresh it
 * triggers.
 */
package com.fendanex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.ui.viewholder.BaseHistoryViewHolder;
import com.fendanex.ui.viewholder.EnlargeHistoryViewHolder;
import com.fendanex.ui.viewholder.HeaderHistoryViewHolder;

import java.util.List;

public class EnlargeHistoryListAdapter extends HeaderRecyclerViewAdapter<EnlargeLog, BaseHistoryViewHolder> {

    /**
     * Needed because the base class's inflater is private and cannot be reached from here.
     */
    private LayoutInflater inflater2;
    private HeaderHistoryViewHolder.HeaderHistoryListener headerListener;
    private EnlargeHistoryViewHolder.EnlargeHistoryListener itemListener;
    private boolean selectable;

    public EnlargeHistoryListAdapter(Context context,
                                     List<EnlargeLog> items,
                                     HeaderHistoryViewHolder.HeaderHistoryListener headerListener,
                                     EnlargeHistoryViewHolder.EnlargeHistoryListener itemListener) {
        super(context, items);
        this.headerListener = headerListener;
        this.itemListener = itemListener;
        inflater2 = LayoutInflater.from(context);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // The full refresh makes every visible item rebind, and that rebind is where the new flag
        // reaches the holders.
        notifyDataSetChanged();
    }

    @Override
    public BaseHistoryViewHolder newHeaderHolder(ViewGroup parent, int type) {
        HeaderHistoryViewHolder holder = new HeaderHistoryViewHolder(inflater2.inflate(R.layout.layout_history_header, parent, false));
        holder.setListener(headerListener);
        return holder;
    }

    @Override
    public BaseHistoryViewHolder newItemHolder(ViewGroup parent, int type) {
        EnlargeHistoryViewHolder holder = new EnlargeHistoryViewHolder(inflater2.inflate(R.layout.listitem_enlarge_history, parent, false));
        holder.setListener(itemListener);
        return holder;
    }

    /**
     * There is nothing to bind for the header; its holder got its listener when it was created.
     */
    @Override
    public void bindHeader(BaseHistoryViewHolder holder, int position) {

    }

    @Override
    public void bindItem(BaseHistoryViewHolder holder, int position) {
        // Guards the cast, so the flag is only pushed to enlarge-history item holders.
        if (holder instanceof EnlargeHistoryViewHolder) {
            ((EnlargeHistoryViewHolder) holder).setSelectable(selectable);
        }
        // The header takes the first row, so items are shifted by one
        if (hasHeader()) {
            // For example, adapter position 3 shows list element 2, while the unshifted adapter
            // position is what gets passed on to the holder.
            holder.bindItem((EnlargeLog) getItem(position - 1), position);
        } else {
            holder.bindItem((EnlargeLog) getItem(position), position);
        }
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

}
