package views;

import app.view.AccountViewProxy;

/**
 * The History screen, as the log presenter sees it.
 */
public interface HistoryView extends AccountViewProxy {
}
