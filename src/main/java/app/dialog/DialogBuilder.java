/*
 * Collects a title, message, button texts, listeners and a cancel-button flag, and createDialog
 * turns them into a configured ConfirmDialog. The loosely typed fields are cast at build time, so
 * each must be null or hold the type its cast expects: String, CharSequence or
 * View.OnClickListener. The dialog gets a fixed standard width, can be cancelled by back press or
 * an outside touch, and always dismisses on a button click.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.core.AppUtils;

import com.fendanex.R;

import java.io.Serializable;

public final class DialogBuilder
{
	public final Object hostContext;
	public Serializable confirmText;
	public Object cancelText;
	public String title;
	public Object message;
	public Object confirmListener;
	public Object cancelListener;
	/**
	 * Starts false, but the constructor sets it to true, so the cancel button shows unless a
	 * caller clears this flag.
	 */
	public boolean showCancel = false;

	public DialogBuilder(Activity hostContext)
	{
		this.showCancel = true;
		this.hostContext = hostContext;
	}

	public ConfirmDialog createDialog()
	{
		ConfirmDialog confirmDialog = new ConfirmDialog( (Activity)this.hostContext, R.style.BaseDialog );
		confirmDialog.setContentView( R.layout.dialog_material_design_alert );
		confirmDialog.setCancelable( true );
		confirmDialog.setCanceledOnTouchOutside( true );
		Window window = confirmDialog.getWindow();
		if ( window != null )
		{
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.x = 0;
			layoutParams.y = 0;
			// Only the width is overridden, from a dimension resource; the height keeps the
			// window's current value.
			layoutParams.width = confirmDialog.getOwnerActivity().getResources().
				getDimensionPixelSize( R.dimen.ui_dialog_standard_width );
			confirmDialog.getWindow().setAttributes( layoutParams );
		}

		String title = this.title;
		CharSequence message = (CharSequence)this.message;
		String cancelText = (String)this.cancelText;
		String confirmText = (String)this.confirmText;
		confirmDialog.cancelListener = (View.OnClickListener)this.cancelListener;
		confirmDialog.confirmListener = (View.OnClickListener)this.confirmListener;
		confirmDialog.dismissOnClick = true;
		// Without a title, the large title and message views are hidden and the message goes into
		// the small message view instead.
		if ( TextUtils.isEmpty( title ) )
		{
			confirmDialog.titleView.setVisibility( View.GONE );
			confirmDialog.messageView.setVisibility( View.GONE );
			AppUtils.setVisible( confirmDialog.smallMessageView, true );
			AppUtils.setTextSafe( confirmDialog.smallMessageView, message );
		}
		else
		{
			AppUtils.setVisible( confirmDialog.titleView, true );
			AppUtils.setVisible( confirmDialog.messageView, true );
			confirmDialog.smallMessageView.setVisibility( View.GONE );
			AppUtils.setTextSafe( confirmDialog.titleView, title );
			AppUtils.setTextSafe( confirmDialog.messageView, message );
		}

		if ( this.showCancel )
		{
			AppUtils.setVisible( confirmDialog.cancelView, true );
			if ( !TextUtils.isEmpty( cancelText ) )
			{
				AppUtils.setTextSafe( confirmDialog.cancelView, cancelText );
			}
		}
		else
		{
			// With a single button, the divider is hidden as well and confirm takes the
			// single-button background.
			confirmDialog.cancelView.setVisibility( View.GONE );
			confirmDialog.dividerView.setVisibility( View.GONE );
			confirmDialog.confirmView.setBackgroundResource( R.drawable.btn_dialog_single );
		}

		// An empty or null text leaves the layout's default button label in place; the cancel
		// label follows the same rule.
		if ( !TextUtils.isEmpty( confirmText ) )
		{
			AppUtils.setTextSafe( confirmDialog.confirmView, confirmText );
		}

		return confirmDialog;
	}
}
