/*
 * Shows a cancelable dialog holding a single ListView of strings, sized to 80% of the shorter
 * screen side. Callers build it with an Activity, then call setItems to fill the list through
 * StringListAdapter and setItemClickListener to react to taps. Both calls do nothing while
 * mListView is still null, so they only take effect once the view binding has filled that field.
 */
package com.fendanex.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.fendanex.R;
import com.fendanex.ui.base.BaseDialog;
import com.fendanex.util.AppUtils;

import java.util.List;

/**
 * Listview dialog
 */
public class ListDialog extends BaseDialog {
    /**
     * Filled by ListDialog_ViewBinding from the dialog_list view and set back to null by its
     * unbind.
     */
    @BindView(R.id.dialog_list)
    ListView mListView;
    private Activity activity;

    public ListDialog(Activity ctx) {
        super(ctx);
        activity = ctx;
        setContentView(R.layout.dialog_listview);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 设置显示位置, 可以根据需要改成需要的位置
        params.x = 0;
        params.y = 0;

        int[] wh = AppUtils.getScreenSize(ctx);
        // Using the smaller of the two screen sides keeps the width the same in portrait and
        // landscape; for example a 1080 by 1920 screen gives 1080 times 0.8 = 864 pixels.
        params.width = (int) (Math.min(wh[0], wh[1])*0.8f);
        getWindow().setAttributes(params);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    public void setItems(List<String> list) {
        if (null != mListView) {
            // A new adapter is built on every call, so the list shows only the latest items; the
            // list must not be null because getCount calls size on it.
            BaseAdapter adapter = new StringListAdapter(activity, list);
            mListView.setAdapter(adapter);
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        if (null != mListView) {
            mListView.setOnItemClickListener(listener);
        }
    }

    static class ViewHolder {
        TextView text;
    }

    public static class StringListAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;

        public StringListAdapter(Context ctx, List<String> data) {
            context = ctx;
            items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_dialog, null);
            }
            // A recycled row whose tag is not a ViewHolder gets a fresh holder here, so
            // findViewById runs only once per inflated row.
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.listitem_dialog_item);
                convertView.setTag(holder);
            }
            holder.text.setText(items.get(position));

            return convertView;
        }
    }
}
