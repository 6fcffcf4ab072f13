/*
 * Backs a list of image groups with one row per group, showing a cover thumbnail, the name, a
 * photo count and a check mark. getView inflates a row only when no recycled view is offered and
 * keeps the row's ViewHolder in the view tag, so recycled rows are only rebound. Each bind stores
 * the row's position in the holder. The row click listener, created once per holder, then reports
 * the position of whatever group the row shows at that moment.
 */
package com.fendanex.ui.activity.photo.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.fendanex.R;
import com.fendanex.ui.viewholder.BaseListViewHolder;
import com.fendanex.util.ImageLoader;
import com.fendanex.util.InflateUtils;
import com.fendanex.util.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageChooseGroupAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, so changes to it show up in getCount and getGroup.
     */
    private List<ImageGroup> groups;
    private OnGroupClickListener listener;

    public ImageChooseGroupAdapter(Context context, List<ImageGroup> groups) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    /**
     * Returns null for any position outside 0 to size minus 1 instead of throwing.
     */
    public ImageGroup getGroup(int position) {
        if (position >= 0 && position < groups.size())
            return groups.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list's order changes.
        return position;
    }

    class ViewHolder extends BaseListViewHolder<ImageGroup> {
        @BindView(R.id.group_image)
        SimpleDraweeView sdvImage;
        @BindView(R.id.group_name)
        TextView tvName;
        @BindView(R.id.group_count)
        TextView tvCount;
        @BindView(R.id.group_check)
        ImageView check;

        /**
         * Rewritten on every bind, so a recycled row's click reports its current group, not the
         * one it was created for.
         */
        int position;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered, row clicks are ignored.
                    if (listener != null)
                        listener.onGroupSelected(position);
                }
            });
        }

        @Override
        public void bind(ImageGroup group, int position) {
            this.position = position;

            String path = group.getCoverPath();
            tvName.setText(group.getName());
            // The count is inserted as a string into the image_count string resource.
            tvCount.setText(InflateUtils.getString(context, R.string.image_count, String.valueOf(group.getCount())));
            sdvImage.setTag(path);
            // Thumbnails are requested at 200 by 200 pixels to keep row decoding small.
            ImageLoader.loadResized(sdvImage, path, 200, 200);
            ViewUtils.setVisible(check, group.isChecked());

            // Only the first row hides its count: position 0 is hidden, and position 3 is shown.
            if (this.position == 0) {
                ViewUtils.setVisible(tvCount, false);
            } else {
                ViewUtils.setVisible(tvCount, true);
            }
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public interface OnGroupClickListener {
        void onGroupSelected(int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and given a holder; later calls with this view reuse the holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_image_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bind runs for both new and recycled rows, so every visible field is reset for the
        // current group.
        holder.bind(getGroup(position), position);
        return convertView;
    }
}
