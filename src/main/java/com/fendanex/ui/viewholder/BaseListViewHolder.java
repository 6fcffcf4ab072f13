/*
 * Base for list rows: each holder binds its views through ButterKnife when it is built, and
 * forwards taps on the whole row to an optional ItemClickListener.
 */
package com.fendanex.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.fendanex.ui.adapter.ItemClickListener;

public abstract class BaseListViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    View itemView;
    ItemClickListener listener;

    public BaseListViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        itemView.setOnClickListener(this);

        // This runs before any subclass constructor body, so bound view fields are already set
        // right after super(itemView).
        ButterKnife.bind(this, itemView);
    }

    public abstract void bindItem(T entity, int position);

    @Override
    public void onClick(View v) {
        if (listener!=null){
            // Passes the position from the last layout pass, which can lag behind adapter changes
            // that are not yet laid out.
            listener.onItemClick(this.getLayoutPosition());
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
