package androidx.appcompat.app;

import android.view.View;
import android.widget.AdapterView;

import app.core.SelectionListener;
import app.dialog.ListDialog;

/**
 * Item click of AppUtils.showListDialog: closes the list dialog and hands the picked position to
 * the listener.
 */
public final class b_2 implements AdapterView.OnItemClickListener {
    public final SelectionListener a;
    public final ListDialog b;

    public b_2(SelectionListener listener, ListDialog dialog) {
        this.a = listener;
        this.b = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.b.dismiss();
        this.a.onSelected(position);
    }
}
