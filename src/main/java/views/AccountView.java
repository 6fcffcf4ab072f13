package views;

import app.view.BaseView;

/**
 * The account info screen, as the account presenter sees it.
 */
public interface AccountView extends BaseView {
}
