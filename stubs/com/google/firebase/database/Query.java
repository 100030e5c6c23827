// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A location, possibly ordered and filtered (orderBy..., startAt/endAt/equalTo, limitTo...). */
public class Query {
    private static final int BY_PRIORITY = 0, BY_KEY = 1, BY_VALUE = 2, BY_CHILD = 3;

    final List<String> path;
    private final int orderBy;
    private final List<String> childPath;
    private final boolean hasStart, hasEnd;
    private final Object startValue, endValue;
    private final String startKey, endKey;
    private final int limit;
    private final boolean fromLast;

    Query(List<String> path) {
        this(path, BY_PRIORITY, null, false, null, null, false, null, null, 0, false);
    }

    private Query(List<String> path, int orderBy, List<String> childPath, boolean hasStart, Object startValue,
                  String startKey, boolean hasEnd, Object endValue, String endKey, int limit, boolean fromLast) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderBy = orderBy;
        this.childPath = childPath;
        this.hasStart = hasStart;
        this.startValue = startValue;
        this.startKey = startKey;
        this.hasEnd = hasEnd;
        this.endValue = endValue;
        this.endKey = endKey;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    // ---------------------------------------------------------------------------------------------- listeners

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        LocalTree.get().addListener(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        LocalTree.get().addListener(this, listener, false);
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        LocalTree.get().removeListener(this, listener);
    }

    @NonNull
    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        // The task is already complete, holding what the in-memory tree holds now; the Firebase
        // client's get() asks the server and completes later, or fails when it cannot reach it.
        source.setResult(snapshotNow(LocalTree.get()));
        return source.getTask();
    }

    public void keepSynced(boolean keepSynced) {
        // everything is in memory here
    }

    // ---------------------------------------------------------------------------------------------- ordering and filters

    @NonNull
    public Query orderByChild(@NonNull String path) {
        checkNoOrder();
        TreeValues.validatePath(path, false);
        if (path.equals("$key") || path.equals("$value") || path.equals("$priority")) {
            throw new IllegalArgumentException("Can't use '" + path + "' as path, please use orderByKey(), orderByValue() or orderByPriority() instead!");
        }
        return new Query(this.path, BY_CHILD, TreeValues.segments(path), hasStart, startValue, startKey, hasEnd, endValue, endKey, limit, fromLast);
    }

    @NonNull
    public Query orderByKey() {
        checkNoOrder();
        return new Query(path, BY_KEY, null, hasStart, startValue, startKey, hasEnd, endValue, endKey, limit, fromLast);
    }

    @NonNull
    public Query orderByValue() {
        checkNoOrder();
        return new Query(path, BY_VALUE, null, hasStart, startValue, startKey, hasEnd, endValue, endKey, limit, fromLast);
    }

    @NonNull
    public Query startAt(String value) {
        return startAt(value, null);
    }

    @NonNull
    public Query startAt(double value) {
        return startAt(TreeValues.toTree(value), null);
    }

    @NonNull
    public Query startAt(boolean value) {
        return startAt(value, null);
    }

    @NonNull
    public Query endAt(String value) {
        return endAt(value, null);
    }

    @NonNull
    public Query endAt(double value) {
        return endAt(TreeValues.toTree(value), null);
    }

    @NonNull
    public Query endAt(boolean value) {
        return endAt(value, null);
    }

    @NonNull
    public Query equalTo(String value) {
        return equalTo(value, null);
    }

    @NonNull
    public Query equalTo(double value) {
        return equalTo(TreeValues.toTree(value), null);
    }

    @NonNull
    public Query equalTo(boolean value) {
        return equalTo(value, null);
    }

    @NonNull
    public Query equalTo(String value, String key) {
        return equalTo((Object) value, key);
    }

    private Query equalTo(Object value, String key) {
        if (hasStart || hasEnd) {
            throw new IllegalArgumentException("Can't call equalTo() and startAt()/endAt() together");
        }
        return new Query(path, orderBy, childPath, true, value, key, true, value, key, limit, fromLast);
    }

    private Query startAt(Object value, String key) {
        if (hasStart) {
            throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        }
        return new Query(path, orderBy, childPath, true, value, key, hasEnd, endValue, endKey, limit, fromLast);
    }

    private Query endAt(Object value, String key) {
        if (hasEnd) {
            throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        }
        return new Query(path, orderBy, childPath, hasStart, startValue, startKey, true, value, key, limit, fromLast);
    }

    @NonNull
    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    @NonNull
    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    private Query limit(int n, boolean last) {
        if (n <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (limit > 0) {
            throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        }
        return new Query(path, orderBy, childPath, hasStart, startValue, startKey, hasEnd, endValue, endKey, n, last);
    }

    private void checkNoOrder() {
        if (orderBy != BY_PRIORITY) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    // ---------------------------------------------------------------------------------------------- stand-in internals

    boolean sameQuery(Query other) {
        return path.equals(other.path) && orderBy == other.orderBy && Objects.equals(childPath, other.childPath)
                && hasStart == other.hasStart && hasEnd == other.hasEnd && Objects.equals(startValue, other.startValue)
                && Objects.equals(endValue, other.endValue) && Objects.equals(startKey, other.startKey)
                && Objects.equals(endKey, other.endKey) && limit == other.limit && fromLast == other.fromLast;
    }

    private boolean filtered() {
        return hasStart || hasEnd || limit > 0;
    }

    /** The snapshot this query shows now: the node at its path, its children ordered and filtered. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshotNow(LocalTree tree) {
        Object node = tree.read(path);
        if (orderBy == BY_PRIORITY && !filtered()) {
            return new DataSnapshot(getRef(), node);
        }
        if (!(node instanceof Map)) {
            return new DataSnapshot(getRef(), filtered() ? null : node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return compareEntries(a.getKey(), a.getValue(), b.getKey(), b.getValue());
            }
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : children) {
            if (hasStart && compareToBound(e.getKey(), e.getValue(), startValue, startKey) < 0) {
                continue;
            }
            if (hasEnd && compareToBound(e.getKey(), e.getValue(), endValue, endKey) > 0) {
                continue;
            }
            kept.add(e);
        }
        if (limit > 0 && kept.size() > limit) {
            kept = fromLast ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) {
            result.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(getRef(), result.isEmpty() ? null : result);
    }

    private Object indexValue(String key, Object value) {
        switch (orderBy) {
            case BY_KEY:
                return key;
            case BY_VALUE:
                return value;
            case BY_CHILD:
                Object v = value;
                for (String s : childPath) {
                    v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
                }
                return v;
            default:
                // Priorities are never stored in this stub, so the default priority order gives
                // every child null and children fall back to key order in compareEntries; the
                // Firebase client orders them by their stored priority.
                return null;
        }
    }

    private int compareEntries(String ka, Object va, String kb, Object vb) {
        if (orderBy == BY_KEY) {
            return TreeValues.KEY_ORDER.compare(ka, kb);
        }
        int c = TreeValues.compareValues(indexValue(ka, va), indexValue(kb, vb));
        return c != 0 ? c : TreeValues.KEY_ORDER.compare(ka, kb);
    }

    private int compareToBound(String key, Object value, Object bound, String boundKey) {
        if (orderBy == BY_KEY) {
            // With orderByKey, a bound that is not a string is compared here as its String.valueOf
            // text; the Firebase client rejects a non-string startAt, endAt or equalTo on
            // orderByKey with an IllegalArgumentException.
            return TreeValues.KEY_ORDER.compare(key, String.valueOf(bound));
        }
        int c = TreeValues.compareValues(indexValue(key, value), bound);
        if (c != 0 || boundKey == null) {
            return c;
        }
        return TreeValues.KEY_ORDER.compare(key, boundKey);
    }
}
