package app.adapter;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.ClickableViewHolder;

import java.util.List;

public abstract class TypedListAdapter extends BaseListAdapter {
    /**
     * Type 1 (the header row) at position 0; every other row is type 0.
     */
    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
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
        // else is bound as an item, at its list index (the header takes the first row).
        if (position == 0 && holder.getItemViewType() == 1) {
            bindHeader(holder);
        } else {
            bindItem(holder, position - 1);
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
     * The list size plus one for the header row, so 3 items give 4 rows.
     */
    @Override
    public final int getItemCount() {
        return items.size() + 1;
    }
}
