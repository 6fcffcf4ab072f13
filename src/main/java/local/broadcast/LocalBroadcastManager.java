/*
 * Process-local broadcast dispatcher kept as one instance built on the application context.
 * dispatchIntent looks up the records registered for the intent's action, matches each record's
 * filter against the intent's action, resolved type, scheme, data and categories, and queues the
 * intent with its matching records in pendingBroadcasts. It then posts message 1 to a
 * BroadcastHandler bound to the main looper. All lookup, matching and queueing happen while
 * holding the receivers map's lock.
 */
package local.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.t_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import messaging.BroadcastHandler;

public final class LocalBroadcastManager {

  public static final Object instanceLock = new Object();
  public static LocalBroadcastManager instance;
  public final Context context;
  public final HashMap receivers = new HashMap<>();
  /**
   * Maps an action string to a list of ReceiverRecord; an action with no entry dispatches nothing.
   */
  public final HashMap receiversByAction = new HashMap<>();
  /**
   * Queued intents with their matching records, filled under the receivers lock.
   */
  public final ArrayList pendingBroadcasts = new ArrayList<>();
  public final BroadcastHandler handler;

  public LocalBroadcastManager(Context context) {
    this.context = context;
    handler = new BroadcastHandler(this, this.context.getMainLooper());
  }

  public static LocalBroadcastManager getInstance(Context context) {
    synchronized (instanceLock) {
      if (instance == null) {
        // The application context is kept so the singleton does not hold the caller's activity.
        instance = new LocalBroadcastManager(context.getApplicationContext());
      }
      return instance;
    }
  }

  public final void dispatchIntent(Intent intent) {
    synchronized (receivers) {
      final String action = intent.getAction();
      final String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
      final Uri data = intent.getData();
      final String scheme = intent.getScheme();
      final Set categories = intent.getCategories();

      final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
      if (debug) {
        intent.toString();
      }

      final ArrayList entries = (ArrayList) receiversByAction.get(intent.getAction());
      if (entries != null) {
        if (debug) {
          entries.toString();
        }

        ArrayList receivers = null;
        for (int i = 0; i < entries.size(); i++) {
          final ReceiverRecord r = (ReceiverRecord) entries.get(i);
          if (debug) {
            Objects.toString(r.filter);
          }
          // The flag marks records already collected in this pass, so a record listed twice under
          // one action is queued once.
          if (r.broadcasting) {
            continue;
          }
          // A negative result means no match; any non-negative value counts as a match.
          final int match =
            r.filter.match(action, resolvedType, scheme, data, categories,
              "LocalBroadcastManager");
          if (match >= 0) {
            if (debug) {
              Integer.toHexString(match);
            }
            if (receivers == null) {
              receivers = new ArrayList();
            }
            receivers.add(r);
            r.broadcasting = true;
          }
        }

        if (receivers != null) {
          // Flags are cleared before queueing so the next dispatch sees every record as available
          // again.
          for (int i = 0; i < receivers.size(); i++) {
            ((ReceiverRecord) receivers.get(i)).broadcasting = false;
          }
          pendingBroadcasts.add(new t_2(intent, receivers, 24, false));
          // One pending message serves several dispatches made before it is handled, since all of
          // them wait in pendingBroadcasts.
          if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
          }
        }
      }
    }
  }

}
