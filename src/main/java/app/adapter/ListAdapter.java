/*
 * Lists EnlargeConfig entries as task rows under a header row, using TypedListAdapter's
 * header-plus-items scheme. The header holder is built by the caller and handed back from
 * headerHolder unchanged, and each item is a TaskViewHolder wired to taskCallback. inflater,
 * headerHolder and taskCallback must be set before the first layout.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.ui.widget.SwipeRevealLayout;

import java.util.List;

import app.ui.viewholder.ClickableViewHolder;
import app.ui.viewholder.ConfigHolder;
import app.ui.viewholder.EmptyCardViewHolder;
import app.ui.viewholder.TaskViewHolder;
import app.ui2.HomeFragment;

public final class ListAdapter extends TypedListAdapter {
    public LayoutInflater inflater;
    public EmptyCardViewHolder headerHolder;
    public HomeFragment taskCallback;

    public ListAdapter(AppCompatActivity activity, List items) {
        super(activity, items);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        View view = ((ConfigHolder)holder).itemView;
        if (view instanceof SwipeRevealLayout) {
            // close the swipe layout of the recycled view
            ((SwipeRevealLayout)view).close(false);
        }
    }

    @Override
    public final void bindHeader(ClickableViewHolder holder) {

    }

    /**
     * Items must be EnlargeConfig. The config is bound with its list index, which is already
     * shifted past the header.
     */
    @Override
    public final void bindItem(ClickableViewHolder holder, int position) {
        ((ConfigHolder)holder).bindConfig((EnlargeConfig)super.items.get(position), position);
    }

    @Override
    public final ClickableViewHolder createHeaderHolder(ViewGroup parent) {
        // Nothing is inflated here: every call returns the same holder that the caller made.
        return headerHolder;
    }

    @Override
    public final ClickableViewHolder createItemHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.listitem_enlarge_task, parent, false);
        TaskViewHolder taskViewHolder = new TaskViewHolder(v);
        taskViewHolder.context = v.getContext();
        // One dimension sets both image sides, so task images are square; for example, a 96-pixel
        // value gives 96 by 96.
        int imageSize = taskViewHolder.context.getResources().getDimensionPixelSize(R.dimen.task_image_size);
        taskViewHolder.imageHeight = imageSize;
        taskViewHolder.imageWidth = imageSize;
        taskViewHolder.homeFragment = taskCallback;
        return taskViewHolder;
    }
}
