/*
 * Caches a dialog list row's text view so recycled rows skip the lookup.
 */
package app.dialog;

import android.widget.TextView;

public final class ItemViewHolder
{
	public TextView label;
}
