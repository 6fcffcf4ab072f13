/*
 * Connects a ListDialog to a SelectionListener: on a click the dialog is dismissed first, then the
 * listener gets the adapter position; the row view and id are ignored.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.core.SelectionListener;

/**
 * Item click of AppUtils.showListDialog: closes the list dialog and hands the picked position to
 * the listener.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectionListener listener;
    public final ListDialog dialog;

    public ListItemClickListener(SelectionListener listener, ListDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // dismiss is called before the listener runs, so the dialog is closed even if onSelected
        // throws.
        this.dialog.dismiss();
        this.listener.onSelected(position);
    }
}
