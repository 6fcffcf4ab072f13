/*
 * Builds and shows a menu popup anchored to a view: a panel popup on large displays and a compact
 * popup otherwise. getPopup creates the popup lazily and caches it. Gravity, callback and icon
 * settings are copied into it only at creation, so later changes affect only the next popup.
 * dismiss drops the cached popup and notifies the listener, so the next show builds a new one.
 */
package app.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.view.ViewTagStore;

import com.fendanex.R;

import java.util.WeakHashMap;

public class AnchoredPopupHelper
{
	public final Context context;
	public final Menu menu;
	public View anchorView;
	public final boolean overflowOnly;
	/**
	 * Equals Gravity.START.
	 */
	public int gravity = 8388611;
	public final int popupStyleAttr;
	public PopupWindow.OnDismissListener dismissListener;
	public MenuPopup popup;
	public MenuPresenterCallback menuCallback;
	public boolean forceShowIcon;
	public final DismissForwarder dismissForwarder = new DismissForwarder(this);

	public AnchoredPopupHelper(Context context, Menu menu, View anchor, boolean overflowOnly, int popupStyleAttr, int popupStyleRes)
	{
		this.context = context;
		this.menu = menu;
		this.anchorView = anchor;
		this.overflowOnly = overflowOnly;
		this.popupStyleAttr = popupStyleAttr;
	}

	public final MenuPopup getPopup()
	{
		if ( this.popup == null )
		{
			Context context = this.context;
			Display display = ( (WindowManager)context.getSystemService( "window" ) ).getDefaultDisplay();
			Point point = new Point();
			DisplayHelper.getRealSize( display, point );
			// Takes the smaller of point's two sides, so the choice stays the same across
			// rotation. At or above the cascading-menu minimum width, the panel popup is used.
			int minCompactWidth = Math.min( point.x, point.y );
			int standardWidth = context.getResources().getDimensionPixelSize( R.dimen.abc_cascading_menus_min_smallest_width );
			MenuPopup popup  = minCompactWidth >= standardWidth ? new PanelPopup( context, this.anchorView,
				this.popupStyleAttr, this.overflowOnly )
			: new CompactPopup( context, this.menu, this.anchorView, this.popupStyleAttr,
				this.overflowOnly );
			popup.setMenu( this.menu );
			popup.setOnDismissListener( this.dismissForwarder );
			popup.setAnchorView( this.anchorView );
			popup.setMenuCallback( this.menuCallback );
			popup.setForceShowIcon( this.forceShowIcon );
			popup.setGravity( this.gravity );
			this.popup = popup;
		}

		return this.popup;
	}

	public final boolean isShowing()
	{
		ShowablePopup showablePopup = this.popup;
		return showablePopup != null && showablePopup.isShowing();
	}

	public void dismiss()
	{
		this.popup = null;
		if ( this.dismissListener != null )
		{
			this.dismissListener.onDismiss();
		}
	}

	public final void show( int offsetX, int offsetY, boolean includesOffset, boolean showTitle )
	{
		MenuPopup popup = getPopup();
		popup.setOverlapAnchor( showTitle );
		if ( includesOffset )
		{
			int absoluteGravity = this.gravity;
			View view = this.anchorView;
			WeakHashMap weakHashMap = ViewTagStore.tags;
			// After START/END are resolved against the layout direction, horizontal bits (mask 7)
			// equal to 5 mean RIGHT, and the offset shifts left by the anchor width. For example,
			// 300 with a 100-pixel anchor becomes 200.
			if ( ( Gravity.getAbsoluteGravity( absoluteGravity, view.getLayoutDirection() ) & 7 ) == 5 )
			{
				offsetX -= this.anchorView.getWidth();
			}

			popup.setHorizontalOffset( offsetX );
			popup.setVerticalOffset( offsetY );
			float density = this.context.getResources().getDisplayMetrics().density;
			// Half of 48dp in pixels. At density 2.0 this is 48, so the epicenter is a 96-pixel
			// square centred on the offset point.
			int size = (int)( ( 48.0F * density ) / 2.0F );
			popup.epicenter = new Rect( offsetX - size, offsetY - size, offsetX + size, offsetY + size );
		}

		popup.show();
	}
}
