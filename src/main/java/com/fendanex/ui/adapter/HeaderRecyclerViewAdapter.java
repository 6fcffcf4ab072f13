/*
 * Adds an optional header row in front of a list adapter. getItemCount adds one when hasHeader is
 * true, getItemViewType marks position 0 as type 1, and createHolder and bindViewHolder send
 * header and item rows to the abstract hooks. Subclasses supply holder creation, the header flag
 * and the binding code. bindItem receives the raw adapter position, so subclasses must subtract
 * one themselves to index the list.
 */
package com.fendanex.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.ui.viewholder.BaseListViewHolder;

import java.util.List;

public abstract class HeaderRecyclerViewAdapter<T, VH extends BaseListViewHolder<T>> extends BaseRecyclerViewAdapter {


    public HeaderRecyclerViewAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    // View type 1 marks the header row
    public VH createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return newHeaderHolder(parent, viewType);
        }
        return newItemHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(BaseListViewHolder holder, int position) {
        // Both checks are needed, because a type 1 holder counts as the header only at position 0.
        // Only item rows get attachListener, so a listener set on the header at creation is never
        // replaced.
        if (position == 0 && holder.getItemViewType() == 1) {
            bindHeader((VH) holder, position);
        } else {
            attachListener((VH) holder);
            bindItem((VH) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // For example, five items plus a header give six rows.
        int count = getSize();
        if (hasHeader()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader()) {
            return 1;
        }
        return 0;
    }

    public abstract VH newHeaderHolder(ViewGroup parent, int type);
    public abstract VH newItemHolder(ViewGroup parent, int type);
    public abstract boolean hasHeader();
    public abstract void bindHeader(VH holder, int position);
    public abstract void bindItem(VH holder, int position);

}
