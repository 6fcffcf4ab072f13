/*
 * Requeries the adapter's cursor on content changes, but only when autoRequery is set and the
 * cursor is open, and records the requery's outcome in dataValid.
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.appcompat.widget.u3_2;

/**
 * Requeries the adapter's cursor when its content changes.
 */
public final class CursorObserver extends ContentObserver {

    public final u3_2 adapter;

    public CursorObserver(u3_2 adapter) {
        // new Handler() binds to the constructing thread's Looper, so onChange is delivered on
        // that thread.
        super(new Handler());
        this.adapter = adapter;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        // Returning true makes onChange also run for changes this observer itself caused.
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        u3_2 adapter = this.adapter;
        if (adapter.autoRequery) {
            Cursor cursor = adapter.cursor;
            // A null or closed cursor is left alone and dataValid keeps its old value.
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            adapter.dataValid = cursor.requery();
        }
    }
}
