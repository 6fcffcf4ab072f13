/*
 * Backs a grid of ImageItem thumbnails from a list the caller owns. getView inflates a row only
 * when no recycled view is passed in, keeps the row's ViewHolder in the view's tag, and rebinds
 * that holder to the item at the requested position. The holder shows the image, an overlay and a
 * checked or unchecked icon, all taken from the item's selected flag. Checkbox taps go to the
 * OnCheckListener set through setListener, along with the holder, the item and the row position.
 */
package com.fendanex.ui.activity.photo.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.fendanex.R;
import com.fendanex.ui.viewholder.BaseListViewHolder;
import com.fendanex.util.ImageLoader;
import com.fendanex.util.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

    /**
     * Called with the holder whose checkbox was tapped, the item it currently shows and that
     * item's row position.
     */
    public interface OnCheckListener {
        void onCheck(ViewHolder holder, ImageItem item, int position);
    }

    private Context context;
    private ArrayList<ImageItem> items;
    private boolean selectable;
    private OnCheckListener listener;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public ImageListAdapter(Context context, ArrayList<ImageItem> items, boolean selectable) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The row index serves as the id, so an id follows the position rather than the item when
        // the list changes.
        return i;
    }

    public ImageItem getItemAt(int index) {
        // An index outside 0 to size minus one gives null instead of throwing.
        if (index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The row is inflated with no parent, so the layout parameters of the XML root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.griditem_image_chooser_detail, null);
            holder = new ViewHolder(view, selectable);
            // The tag carries the holder, so a recycled view skips the view lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bindItem(getItemAt(i), i);
        return view;
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends BaseListViewHolder<ImageItem> {

        @BindView(R.id.list_item_iv)
        SimpleDraweeView image;

        @BindView(R.id.list_checkbox)
        View checkBox;

        @BindView(R.id.list_overlay)
        View overlay;

        ImageItem item;
        int position;
        boolean selectable;

        public ViewHolder(View view, boolean selectable) {
            super(view);
            this.selectable = selectable;
            // Checkbox visibility is fixed once per holder here and is not touched again in
            // bindItem.
            ViewUtils.setVisible(checkBox, selectable);
        }

        @Override
        public void bindItem(ImageItem item, int position) {
            this.item = item;
            this.position = position;
            ImageLoader.load(image, item.path, 200, 200);
            // Both the overlay and the icon are set on every bind, so a recycled row never keeps
            // the look of the previous item's selection.
            ViewUtils.setVisible(overlay, item.selected);
            if (item.selected) {
                checkBox.setBackgroundResource(R.drawable.ic_check);
            } else {
                checkBox.setBackgroundResource(R.drawable.ic_uncheck);
            }
        }

        @OnClick(R.id.list_checkbox)
        void onCheckClick(View view) {
            // Taps made before a listener is set are ignored.
            if (ImageListAdapter.this.listener != null) {
                ImageListAdapter.this.listener.onCheck(this, item, position);
            }
        }
    }

}
