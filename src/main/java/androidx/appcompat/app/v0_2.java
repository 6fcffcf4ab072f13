package androidx.appcompat.app;

import android.net.Uri;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.fendanex.model.entity.EnlargeLog;

import java.io.File;
import java.util.List;

import app.core.AppUtils;
import app.core.LoadCallback;
import app.core.ThumbnailCache;
import app.ui.viewholder.HistoryHolder;
import app.ui2.HistoryFragment;

/**
 * Two small jobs, chosen by kind.
 * 14: DiffUtil callback over the history logs (a = HistoryFragment, b = old list, c = new list).
 * Items are the same when their HistoryFragment.logKey matches, and unchanged when isSameLog.
 * 20: image load callback of a history row (a = HistoryHolder, b = cache key, c = source uri).
 * On success the file Fresco cached for the uri is kept as the row's thumbnail under the key.
 */
public final class v0_2 extends DiffUtil.Callback implements LoadCallback {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public v0_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = kind;
    }

    @Override
    public int getOldListSize() {
        return ((List) b).size();
    }

    @Override
    public int getNewListSize() {
        return ((List) c).size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(HistoryFragment.logKey((EnlargeLog) ((List) b).get(oldItemPosition)),
                HistoryFragment.logKey((EnlargeLog) ((List) c).get(newItemPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return HistoryFragment.isSameLog((EnlargeLog) ((List) b).get(oldItemPosition),
                (EnlargeLog) ((List) c).get(newItemPosition));
    }

    @Override
    public void onError() {
    }

    @Override
    public void onSuccess() {
        File file = AppUtils.getCachedFile((Uri) c);
        if (file != null) {
            ThumbnailCache.cacheThumbnail(((HistoryHolder) a).context, file, (String) b);
        }
    }
}
