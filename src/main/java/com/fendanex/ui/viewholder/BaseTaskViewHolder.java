/*
 * Task row holder for EnlargeConfig entries; bindItem leaves the row's views unchanged, so they
 * keep their layout defaults.
 */
package com.fendanex.ui.viewholder;

import android.view.View;

import com.fendanex.model.entity.EnlargeConfig;

public class BaseTaskViewHolder extends BaseListViewHolder<EnlargeConfig> {
    public BaseTaskViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(EnlargeConfig entity, int position) {

    }
}
