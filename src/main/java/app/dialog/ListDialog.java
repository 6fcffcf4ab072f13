/*
 * Dialog with a mode switch. Mode 0 binds the list view and ignores any title. Other modes leave
 * listView null and pass titles to the base dialog.
 */
package app.dialog;

import android.content.Context;
import android.widget.ListView;

import app.ui.BaseDialog;

import com.fendanex.R;

public final class ListDialog extends BaseDialog
{
	public final int mode;
	public ListView listView;

	private final void ignoreTitle(CharSequence text)
	{
	}

	public ListDialog(Context context, int theme, int mode)
	{
		super(context, theme);
		this.mode = mode;
	}

	@Override
	public void initViews()
	{
		switch ( this.mode )
		{
			case 0:
				this.listView = this.findViewById( R.id.dialog_list );
				return;
			default:
		}
	}

	@Override
	public void setTitle( CharSequence text )
	{
		switch ( this.mode )
		{
			case 0:
				break;
			default:
				super.setTitle( text );
		}
	}
}
