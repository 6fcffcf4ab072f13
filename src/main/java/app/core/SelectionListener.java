/*
 * Callback that receives the position of the chosen row, taken by showListDialog.
 */
package app.core;

public interface SelectionListener {

    void onSelected(int selectedPosition);

}
