/*
 * Shows upgrade entries as plain rows with no header, keeping BaseListAdapter's count and binding.
 * Each row inflates listitem_upgrade from the context field and gets an UpgradeViewHolder wired to
 * listener, so both fields must be set before the first row is created.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.R;

import java.util.List;

import app.ui.viewholder.UpgradeViewHolder;
import app.ui2.UpgradeFragment;

public final class UpgradeAdapter extends BaseListAdapter {
    public AppCompatActivity context;
    public UpgradeFragment listener;

    public UpgradeAdapter(AppCompatActivity activity, List items) {
        super(activity, items);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_upgrade, parent, false);
        UpgradeViewHolder upgradeViewHolder = new UpgradeViewHolder(itemView);
        upgradeViewHolder.context = itemView.getContext();
        upgradeViewHolder.upgradeCallback = listener;
        return upgradeViewHolder;
    }
}
