/*
 * Implements two callbacks over shared owner, payload and kind fields. apply runs as a database
 * function: it loads a batch of stored events, starting with the query's priority and topping up
 * from the other priorities until the batch size is reached, then reads all their metadata rows in
 * one query and rebuilds each event with its metadata attached. execute, chosen by kind, either
 * deletes a set of events or records dropped byte counts per backend in the uploader's metrics
 * store. owner and payload are cast per path, so their types must match what that path expects.
 */
package app.enlarge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.appcompat.app.v0_2;
import androidx.appcompat.widget.s3_2;
import androidx.appcompat.widget.y_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import eventstore.DatabaseFunction;
import eventstore.LocalEventStore;
import eventstore.MetadataEntry;
import eventstore.StoreConfig;
import eventstore.StoredEvent;
import events.EventPriority;
import metrics.DropReason;
import sync.GuardedTask;
import transport.DeliveryContext;
import upload.EventUploader;

/**
 * Members of library code (datatransport's event store and uploader) that had been merged into
 * PurchaseSaveTask. Nothing in the app calls them; they are kept here, out of the build (see
 * pom.xml and README).
 */
final class PurchaseSaveTaskLibraryParts implements GuardedTask, DatabaseFunction {
    // --- from PurchaseSaveTask.java
    @Override
    public Object apply(Object input) {
        // owner must be the LocalEventStore and payload the DeliveryContext; input is the open
        // database handed to this function.
        LocalEventStore fStore = (LocalEventStore) owner;
        DeliveryContext query = (DeliveryContext) payload;
        SQLiteDatabase db = (SQLiteDatabase) input;
        StoreConfig fSettings = fStore.config;
        // The requested priority is loaded first, with the full batch size.
        List<StoredEvent> events = (List<StoredEvent>) fStore.loadEvents(db, query, fSettings.loadBatchSize);

        // values() runs in declaration order, so priorities declared earlier are loaded first and
        // later ones only get the room left over.
        for (EventPriority p : EventPriority.values()) {
            if (p == query.priority) {
                // Skip since we already loaded these events above.
                continue;
            }

            // The other priorities only fill the remaining room. For example, a batch size of 100
            // with 60 loaded gives a limit of 40, and the loop stops once the batch is full.
            int limit = fSettings.loadBatchSize - events.size();
            if (limit <= 0) {
                break;
            }

            // Each other priority gets its own query built from the original's values, differing
            // only in priority; its events are appended after those already loaded.
            v0_2 q = DeliveryContext.builder();
            q.Q(query.backendName);
            if (p == null) {
                s3_2.u("Null priority");
                return null;
            }
            q.e_2 = p;  // Override only priority.
            q.d = query.extras;
            events.addAll(fStore.loadEvents(db, q.o(), limit));
        }

        // Prefetch and attach the event metadata.
        Map<Long, Set<MetadataEntry>> eventIdsToMetadata = new HashMap<>();
        // One IN clause covers all loaded ids; for example, ids 3, 7 and 9 give "event_id IN
        // (3,7,9)".
        StringBuilder eventIdsClause = new StringBuilder("event_id IN (");
        // A comma goes between ids but not after the last; with no events the clause is "event_id
        // IN ()", which SQLite accepts and which matches no rows.
        for (int i = 0; i < events.size(); i++) {
            eventIdsClause.append(events.get(i).id);
            if (i < events.size() - 1) eventIdsClause.append(',');
        }
        eventIdsClause.append(')');

        String[] projection = {"event_id", "name", "value"};
        String selection = eventIdsClause.toString();
        // The cursor is closed by try-with-resources even if reading a row throws.
        try (Cursor metadataCursor =
                     db.query(
                             "event_metadata", projection, selection, null, null, null, null)) {
            while (metadataCursor.moveToNext()) {
                // Columns are read by index in projection order: 0 is event_id, 1 name, 2 value.
                long eventId = metadataCursor.getLong(0);
                Set<MetadataEntry> entries = eventIdsToMetadata.get(eventId);
                if (entries == null) {
                    // The set is created on the first row for an event id; later rows for the same
                    // id are added to it, and their order is not kept.
                    entries = new HashSet<>();
                    eventIdsToMetadata.put(eventId, entries);
                }
                entries.add(
                        new MetadataEntry(
                                metadataCursor.getString(1),
                                metadataCursor.getString(2)));
            }
        }

        // Update the event list with new instances containing the metadata.
        ListIterator<StoredEvent> iter = events.listIterator();
        while (iter.hasNext()) {
            StoredEvent current = iter.next();
            long eventId = current.id;
            // Events without metadata keep their original instance.
            if (!eventIdsToMetadata.containsKey(eventId)) {
                continue;
            }

            // Each metadata name and value is added to a builder started from the stored event;
            // the id and context are carried into the new StoredEvent unchanged.
            y_2 eventInternal = current.event.toBuilder();
            for (MetadataEntry entry : eventIdsToMetadata.get(eventId)) {
                eventInternal.a(entry.name, entry.value);
            }
            // The element is replaced in place, so the list order is kept.
            iter.set(
                    new StoredEvent(
                            eventId,
                            current.context,
                            eventInternal.c()));
        }
        // The same list loaded at the top is returned, with some elements replaced by their
        // metadata-bearing copies.
        return events;
    }
    @Override
    public Object execute() {
        // Kind 2 deletes the given events. Every other kind records each backend's byte count as
        // dropped.
        switch (kind) {
            // payload must map backend name to byte count; each count is unboxed and widened to
            // long before being recorded.
            default:{
                EventUploader awStore = (EventUploader) owner;
                Map<String, Integer> backendsAndBytes = (HashMap<String, Integer>) payload;
                for (Map.Entry<String, Integer> entry : backendsAndBytes.entrySet()) {
                    awStore.metricsStore.recordDropped((long) entry.getValue(),
                            DropReason.INVALID_PAYLOD, entry.getKey());
                }
                return null;
            }
            case 2: {
                EventUploader awStore = (EventUploader) owner;
                // payload here is the Iterable of events to delete, turned into an IN list by
                // LocalEventStore.toInClause.
                Iterable oldEvents = (Iterable) payload;
                LocalEventStore dStore = awStore.eventStore;
                // An empty iterable skips the DELETE.
                if (oldEvents.iterator().hasNext()) {
                    String query = "DELETE FROM events WHERE _id in " + LocalEventStore.toInClause(oldEvents);
                    SQLiteDatabase db = dStore.getDatabase();
                    // The DELETE runs as a compiled statement directly on the store's database,
                    // and no row count is returned.
                    SQLiteStatement compiledQuery = db.compileStatement(query);
                    compiledQuery.execute();
                }
                return null;
            }
        }
    }
}
