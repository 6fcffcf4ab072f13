package views;

import app.view.AccountViewProxy;

/**
 * The account info screen, as the account presenter sees it.
 */
public interface AccountView extends AccountViewProxy {
}
