package app.enlarge;

import app.ui.BasePresenter;

/**
 * Abstract base with no members of its own; all behaviour comes from BasePresenter.
 */
public abstract class BaseLogPresenter extends BasePresenter {
}
