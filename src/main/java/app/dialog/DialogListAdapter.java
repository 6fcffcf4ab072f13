/*
 * ListView adapter that shows each element of items as text in a listitem_dialog row. It reuses
 * recycled rows through an ItemViewHolder kept in the view's tag.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.fendanex.R;

import java.util.ArrayList;

public final class DialogListAdapter extends BaseAdapter
{
	public AppCompatActivity context;
	/**
	 * Raw list read directly by getCount and getView. It must be set before the list asks for
	 * data, and each element must be a CharSequence.
	 */
	public ArrayList items;

	@Override
	public final int getCount()
	{
		return this.items.size();
	}

	@Override
	public final Object getItem( int i )
	{
		return this.items.get( i );
	}

	@Override
	public final long getItemId( int i )
	{
		// The position doubles as the id, so ids do not stay with their items when the list
		// changes.
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parentGroup)
	{
		ItemViewHolder holder;
		if ( convertView != null )
		{
			Object tag = convertView.getTag();
			if ( tag instanceof ItemViewHolder )
			{
				holder = (ItemViewHolder)tag;
			}
			else
			{
				// A recycled row that has no holder tag gets one built here, so later reuses skip
				// findViewById.
				holder = new ItemViewHolder();
				holder.label = convertView.findViewById( R.id.listitem_dialog_item );
				convertView.setTag( holder );
			}
		}
		else
		{
			convertView = LayoutInflater.from( this.context ).inflate( R.layout.listitem_dialog, null );
			holder = new ItemViewHolder();
			holder.label = convertView.findViewById( R.id.listitem_dialog_item );
			convertView.setTag( holder );
		}

		holder.label.setText( (CharSequence)this.items.get(position) );
		return convertView;
	}
}
