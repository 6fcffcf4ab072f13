/*
 * Backs a RecyclerView with a caller-owned list. The row count is the list size, and each bind
 * casts the holder to ClickableViewHolder and hands it the position plus the item at that
 * position; subclasses override creation and binding.
 */
package app.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.viewholder.ClickableViewHolder;

import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter {
    public final List items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BaseListAdapter(AppCompatActivity activity, List items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClickableViewHolder)holder, position);
    }

    public void bindHolder(ClickableViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }
}
