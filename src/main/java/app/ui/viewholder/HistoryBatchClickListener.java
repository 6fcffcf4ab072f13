/*
 * Handles taps on the three batch-download buttons of the history header; the action code given at
 * construction picks the behavior. Code 0 enters batch mode: the batch button hides, confirm and
 * cancel appear, and the fragment begins editing. Code 1 restores the batch button and calls the
 * fragment's downloadSelected; every other code cancels. Each branch reads the buttons and the
 * fragment from the shared holder at tap time. A holder whose fragment is unset still swaps its
 * buttons but does nothing else.
 */
package app.ui.viewholder;

import android.view.View;

import app.adapter.HistoryAdapter;
import app.core.AppUtils;
import app.ui2.HistoryFragment;

public final class HistoryBatchClickListener implements View.OnClickListener {
    public final int action;

    public final HistoryBatchViewHolder holder;

    public HistoryBatchClickListener(HistoryBatchViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Codes come from HistoryBatchViewHolder.bindViews: 0 for batch, 1 for confirm, 2 for
        // cancel.
        switch (action) {
            case 0:
                {
                    HistoryBatchViewHolder holder = this.holder;
                    holder.batchButton.setVisibility(View.GONE);
                    AppUtils.setVisible(holder.sureButton, true);
                    AppUtils.setVisible(holder.cancelButton, true);
                    HistoryFragment controller = holder.historyFragment;
                    if (controller != null) {
                        controller.beginEditing();
                    }
                    return;
                }
            case 1:
                {
                    HistoryBatchViewHolder holder = this.holder;
                    AppUtils.setVisible(holder.batchButton, true);
                    holder.sureButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    HistoryFragment controller = holder.historyFragment;
                    // Unlike cancel, this branch leaves the editing flag and the adapter's checks
                    // untouched and hands over to downloadSelected.
                    if (controller != null) {
                        controller.downloadSelected();
                    }
                    return;
                }
            default: {
                // Cancel clears the editing flag and every check, then leaves edit mode and
                // refreshes. Without this, the selections would persist into the next batch.
                HistoryBatchViewHolder holder = this.holder;
                AppUtils.setVisible(holder.batchButton, true);
                holder.sureButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                HistoryFragment controller = holder.historyFragment;
                if (controller != null) {
                    controller.editing = false;
                    HistoryAdapter adapter = controller.adapter;
                    if (adapter != null) {
                        adapter.uncheckAll();
                        adapter.editMode = false;
                        adapter.notifyDataSetChanged();
                    }
                    controller.notifyMainActivity();
                }
            }
        }
    }
}
