package app.adapter;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.ClickableViewHolder;

import java.util.List;

public abstract class TypedListAdapter extends BaseListAdapter {
    /**
     * This is final and returns 0 for every position.
     */
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the header row
        if (viewType == 1) return createHeaderHolder(parent);
        return createItemHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((ClickableViewHolder)holder), position);
    }

    @Override
    public final void bindHolder(ClickableViewHolder holder, int position) {
        // A holder is bound as the header only at position 0 and only if its type is 1; everything
        // else is bound as an item.
        if (position == 0 && holder.getItemViewType() == 1) {
            bindHeader(holder);
        } else {
            bindItem(holder, position);
        }
    }

    public TypedListAdapter(AppCompatActivity activity, List items) {
        super(activity, items);
    }

    public abstract void bindHeader(ClickableViewHolder holder);
    public abstract void bindItem(ClickableViewHolder holder, int position);
    public abstract ClickableViewHolder createHeaderHolder(ViewGroup parent);
    public abstract ClickableViewHolder createItemHolder(ViewGroup parent);

    /**
     * The count is exactly items.size() with no extra row for a header, so a position indexes
     * items directly.
     */
    @Override
    public final int getItemCount() {
        return items.size();
    }
}
