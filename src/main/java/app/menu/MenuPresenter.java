/*
 * Contract for an object that fills a menu's views, is told about item selection, submenu
 * selection and menu closing, and accepts a MenuPresenterCallback.
 */
package app.menu;

import android.content.Context;

public interface MenuPresenter
{
	void initForMenu(Context context, Menu menu);

	void updateMenuView();

	void setCallback(MenuPresenterCallback menuPresenterCallback);

	boolean onSubMenuSelected(MenuItemModel menuItemModel);

	boolean onSubMenuOpened(SubMenuModel subMenuModel);

	void onMenuClosed(Menu menu, boolean closeAll);

	boolean onMenuItemSelected(MenuItemModel menuItemModel);

	boolean areActionItemsFlagged();
}
