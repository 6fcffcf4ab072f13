/*
 * Shows UpgradeItem rows in a RecyclerView. Each holder is inflated from the upgrade row layout
 * and given the click listener passed to the constructor. It is then bound by the base adapter's
 * bindViewHolder, which hands it the item at its position. viewType is ignored, and there is no
 * header row.
 */
package com.fendanex.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.R;
import com.fendanex.model.entity.UpgradeItem;
import com.fendanex.ui.viewholder.UpgradeItemViewHolder;
import com.fendanex.util.InflateUtils;

import java.util.List;

public class UpgradeAdapter extends BaseRecyclerViewAdapter<UpgradeItem, UpgradeItemViewHolder> {

    /**
     * Kept here because the base class's context field is private.
     */
    private Context context;
    private UpgradeItemViewHolder.OnUpgradeItemClickListener listener2;

    public UpgradeAdapter(Context context,
                          List<UpgradeItem> items,
                          UpgradeItemViewHolder.OnUpgradeItemClickListener listener) {
        super(context, items);
        this.context = context;
        this.listener2 = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public UpgradeItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        UpgradeItemViewHolder holder = new UpgradeItemViewHolder(
                InflateUtils.inflate(context, R.layout.listitem_upgrade, parent, false));
        // Set once at creation. The base adapter's bind replaces this listener only when the base
        // adapter's own listener is non-null.
        holder.setListener(listener2);
        return holder;
    }

}
