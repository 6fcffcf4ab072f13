package com.fendanex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.ui.listener.ItemClickListener;
import com.fendanex.ui.viewholder.BaseListViewHolder;

import java.util.List;

/**
 * Base list adapter: rows come straight from the given list, and the listener is passed to holders
 * when they are bound.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseListViewHolder<T>> extends RecyclerView.Adapter {

    private Context context;
    private List<T> items;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public BaseRecyclerViewAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Unchecked cast; subclasses must create holders of type VH.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    public void bindViewHolder(VH holder, int position) {
        // A listener set on the adapter is attached again on every bind, so a recycled holder gets
        // the current one; without one, the listener the holder was created with stays.
        attachListener(holder);
        holder.bindItem(getItem(position), position);
    }

    public void attachListener(VH holder) {
        if (listener != null) holder.setListener(listener);
    }

    /**
     * Always the raw list size, even when a subclass counts extra rows in getItemCount.
     */
    public int getSize() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Throws for a position outside the list.
     */
    public T getItem(int position) {
        return items.get(position);
    }

}
