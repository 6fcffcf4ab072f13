/*
 * Fixes the shared list row holder's item type to EnlargeLog, so history rows bind log entries.
 */
package com.fendanex.ui.viewholder;

import android.view.View;

import com.fendanex.model.entity.EnlargeLog;

public abstract class BaseHistoryViewHolder extends BaseListViewHolder<EnlargeLog> {

    public BaseHistoryViewHolder(View itemView) {
        super(itemView);
    }
}
