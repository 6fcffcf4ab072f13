package views;

import app.view.BaseView;

/**
 * The History screen, as the log presenter sees it.
 */
public interface HistoryView extends BaseView {
}
