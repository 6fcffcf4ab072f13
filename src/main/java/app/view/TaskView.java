package app.view;

/**
 * The Home task screen, as the enlarge presenter sees it.
 */
public interface TaskView extends BaseView {
}
