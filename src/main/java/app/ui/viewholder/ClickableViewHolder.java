/*
 * Base row holder that makes itself the click listener of its row view and calls bindViews from
 * its constructor, so subclasses find their child views at construction; row clicks themselves do
 * nothing.
 */
package app.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  public ClickableViewHolder(View itemView) {
    super(itemView);
    itemView.setOnClickListener(this);
    // bindViews runs inside this super constructor, before any subclass constructor body or field
    // initializer runs.
    bindViews(itemView);
  }


  public abstract void bindViews(View view);

  public abstract void bind(int position, Object object);


  @Override
  public final void onClick(View v) {
    // unhandled
  }

}
