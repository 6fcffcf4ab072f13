/*
 * Holds the history list's batch header row. Its three buttons share this one holder, so their
 * listeners can swap each other's visibility and reach the history fragment.
 */
package app.ui.viewholder;

import android.view.View;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeLog;

import app.ui2.HistoryFragment;

/*
  Batch item holder
 */
public final class HistoryBatchViewHolder extends ItemHolder {

    public HistoryFragment historyFragment;

    // view
    public View batchButton, sureButton, cancelButton;

    public HistoryBatchViewHolder(View v) {
        super(v);
    }

    @Override
    public void bindViews(View v) {
        batchButton = v.findViewById(R.id.history_batch_download);
        sureButton = v.findViewById(R.id.history_batch_download_sure);
        cancelButton = v.findViewById(R.id.history_batch_download_cancel);
        // Action codes 0, 1 and 2 select the batch, confirm and cancel branches of
        // HistoryBatchClickListener.
        batchButton.setOnClickListener(new HistoryBatchClickListener(this, 0));
        sureButton.setOnClickListener(new HistoryBatchClickListener(this, 1));
        cancelButton.setOnClickListener(new HistoryBatchClickListener(this, 2));
    }

    @Override
    public void bind(int position, Object value) {
        EnlargeLog log = (EnlargeLog) value;
    }

}
