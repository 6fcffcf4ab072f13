/*
 * A click listener whose onClick does nothing; showConfirmDialog takes it as the cancel listener
 * type.
 */
package app.core;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
