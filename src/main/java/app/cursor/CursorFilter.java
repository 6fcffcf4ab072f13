/*
 * Runs the adapter's query off the UI thread and hands any new cursor back to the adapter. The
 * Filter machinery calls performFiltering on its worker thread, which runs the query only while a
 * View read from the adapter and its window are both visible, then packs the cursor and its count
 * into FilterResults. publishResults then runs on the UI thread and swaps that cursor into the
 * adapter.
 */
package app.cursor;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.u3_2;

/**
 * Filter that runs the suggestion query for the adapter and hands the
 * resulting cursor back to it.
 */
public final class CursorFilter extends Filter {

    /**
     * Must be set before filtering starts; performFiltering casts it to u3_2, which throws
     * ClassCastException for any other adapter.
     */
    public BaseCursorAdapter adapter;

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        return adapter.convertToString((Cursor) resultValue);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        u3_2 source = (u3_2)adapter;
        Cursor cursor = null;

        View view = source.l;
        // A null constraint is queried as an empty string.
        String string = (constraint == null) ? "" : constraint.toString();
        // While the view or its window is hidden the query is skipped, so the results carry count
        // 0 and no cursor, which publishResults ignores, keeping the current cursor.
        if (view.getVisibility() == View.VISIBLE &&
            view.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = source.f(source.m, string);
                if (cursor != null) {
                    // Ensure the cursor window is filled
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // a failed query yields no results
            }
        }

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        BaseCursorAdapter adapter = this.adapter;
        Cursor oldCursor = adapter.cursor;

        // Only a non-null cursor different from the adapter's current one is passed to
        // changeCursor.
        if ((results.values != null) && (results.values != oldCursor)) {
            adapter.changeCursor((Cursor)results.values);
        }
    }
}
