/*
 * showLoading takes a message id rather than text, and showError receives the raw Throwable to
 * present.
 */
package app.view;

/**
 * What a presenter asks of its screen while a request runs: a loading dialog and errors.
 * BaseActivity and BaseFragment implement it.
 */
public interface BaseView {
    void showLoading(int messageId);

    void hideLoading();

    void showError(Throwable e);
}
