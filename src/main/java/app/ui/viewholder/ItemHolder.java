package app.ui.viewholder;

import android.view.View;

/**
 * Adds nothing to ClickableViewHolder. Subclasses still supply bindViews and bind.
 */
public abstract class ItemHolder extends ClickableViewHolder {

  public ItemHolder(View itemView) {
    super(itemView);
  }

}
