/*
 * Click handler for ConfirmDialog's buttons: mode 0 acts as cancel, and any other mode acts as
 * confirm.
 */
package app.dialog;

import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener
{
	public final int mode;
	public final ConfirmDialog dialog;

	public DialogButtonClickListener(ConfirmDialog dialog, int mode)
	{
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		switch ( this.mode )
		{
			case 0:
			{
				ConfirmDialog dialog = this.dialog;
				// Dismissal happens before the callback, so the listener runs after this dialog is
				// closed. A null listener only dismisses.
				if ( dialog.dismissOnClick )
				{
					dialog.dismiss();
				}

				View.OnClickListener cancelListener = dialog.cancelListener;
				if ( cancelListener != null )
				{
					cancelListener.onClick( view );
				}

				return;
			}
			default:
			{
				ConfirmDialog dialog = this.dialog;
				if ( dialog.dismissOnClick )
				{
					dialog.dismiss();
				}

				View.OnClickListener confirmListener = dialog.confirmListener;
				if ( confirmListener != null )
				{
					confirmListener.onClick( view );
				}
			}
		}
	}
}
