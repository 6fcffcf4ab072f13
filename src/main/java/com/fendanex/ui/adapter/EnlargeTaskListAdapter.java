/*
 * Lists EnlargeConfig entries below a header row whose holder is supplied by the caller instead of
 * being inflated here. Each item holder is inflated and given the item listener. Binding subtracts
 * one from the adapter position to reach the matching list element.
 */
package com.fendanex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.ui.viewholder.BaseTaskViewHolder;
import com.fendanex.ui.viewholder.EnlargeTaskViewHolder;
import com.fendanex.ui.viewholder.HeaderTaskViewHolder;

import java.util.List;

public class EnlargeTaskListAdapter extends HeaderRecyclerViewAdapter<EnlargeConfig, BaseTaskViewHolder> {

    private LayoutInflater inflater3;
    /**
     * The same instance is returned from every newHeaderHolder call. The caller fills its views,
     * since bindHeader does nothing.
     */
    private HeaderTaskViewHolder headerHolder;
    private EnlargeTaskViewHolder.EnlargeTaskListener itemListener;

    public EnlargeTaskListAdapter(Context context,
                                  List<EnlargeConfig> items,
                                  HeaderTaskViewHolder headerHolder,
                                  EnlargeTaskViewHolder.EnlargeTaskListener itemListener) {
        super(context, items);
        this.headerHolder = headerHolder;
        this.itemListener = itemListener;
        inflater3 = LayoutInflater.from(context);
    }

    @Override
    public BaseTaskViewHolder newHeaderHolder(ViewGroup parent, int type) {
        return headerHolder;
    }

    @Override
    public BaseTaskViewHolder newItemHolder(ViewGroup parent, int type) {
        EnlargeTaskViewHolder holder = new EnlargeTaskViewHolder(inflater3.inflate(R.layout.listitem_enlarge_task, parent, false));
        holder.setListener(itemListener);
        return holder;
    }

    @Override
    public void bindHeader(BaseTaskViewHolder holder, int position) {

    }

    @Override
    public void bindItem(BaseTaskViewHolder holder, int position) {
        // The header takes the first row, so items are shifted by one
        if (hasHeader()) {
            // For example, with three configs the row count is four, and adapter position 1 shows
            // the first config.
            holder.bindItem((EnlargeConfig) getItem(position - 1), position);
        } else {
            holder.bindItem((EnlargeConfig) getItem(position), position);
        }
    }

    @Override
    public boolean hasHeader() {
        // Because this is true, getItemCount is the list size plus one and position 0 is always
        // the header.
        return true;
    }

}
