/*
 * Holds the empty-state card row of the home list. bindViews looks up the empty card and the
 * over-limit tips, and puts tap handlers on the tips and on the choose-image view.
 */
package app.ui.viewholder;

import android.view.View;

import com.fendanex.R;

import app.listeners.ActionClickListener;
import app.ui2.HomeFragment;

public final class EmptyCardViewHolder extends ConfigHolder {
    // config
    public HomeFragment homeFragment;

    // view
    public View emptyCard, overLimitTips;

    public EmptyCardViewHolder(View v) {
        super(v);
    }

    @Override
    public void bindViews(View v) {
        overLimitTips = v.findViewById(R.id.over_limit_tips);
        emptyCard = v.findViewById(R.id.create_empty_card);

        overLimitTips.setOnClickListener(new UpgradeClickListener());
        v.findViewById(R.id.choose_image).setOnClickListener(new ActionClickListener(4, this));
    }

}
