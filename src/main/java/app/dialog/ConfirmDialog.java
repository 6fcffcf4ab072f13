/*
 * A two-button alert dialog. Its views are looked up from the content layout, and its button
 * listeners and dismiss flag are public fields that DialogBuilder fills in.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.BaseDialog;

import com.fendanex.R;

public final class ConfirmDialog extends BaseDialog
{
	public TextView titleView;
	public TextView messageView;
	public TextView confirmView;
	public TextView cancelView;
	public TextView smallMessageView;
	public boolean dismissOnClick;
	public View.OnClickListener confirmListener;
	public View.OnClickListener cancelListener;
	public View dividerView;

	public ConfirmDialog(Context context, int theme)
	{
		super( context, theme );
	}

	@Override
	public final void initViews()
	{
		// DialogBuilder reads these fields right after setContentView, so each lookup must match a
		// view in the dialog_material_design_alert layout.
		this.titleView = this.findViewById( R.id.dlg_title_tv );
		this.messageView = this.findViewById( R.id.dlg_content_tv );
		this.confirmView = this.findViewById( R.id.dlg_md_confirm_tv );
		this.cancelView = this.findViewById( R.id.dlg_md_cancel_tv );
		this.smallMessageView = this.findViewById( R.id.dlg_content_small );
		this.dividerView = this.findViewById( R.id.divider );
		// Mode 0 sends cancel clicks to cancelListener and mode 1 sends confirm clicks to
		// confirmListener. Each dismisses first when dismissOnClick is set.
		this.cancelView.setOnClickListener( new DialogButtonClickListener( this, 0 ) );
		this.confirmView.setOnClickListener( new DialogButtonClickListener( this, 1 ) );
	}
}
