// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The database itself: one tree in memory for the process (the "server" and the client's cache at once),
 * loaded from the seed file, and the value listeners registered on it. Listeners are called on the main
 * looper: a single-event listener once with the value at that time, a persistent one at once and again each
 * time a write changes the value under its path. ".info/connected" is always true.
 *
 * Seed file, first found of: system property {@code firebase.seed} (a path); the class-path resource
 * {@code /firebase-seed.json}; {@code stubs/firebase-seed.json} under the working directory or one of its parents.
 */
final class LocalTree {
    static final String SEED_NAME = "firebase-seed.json";

    private static LocalTree instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private LocalTree(Object root) {
        this.root = root;
    }

    static synchronized LocalTree get() {
        if (instance == null) {
            instance = new LocalTree(loadSeed());
        }
        return instance;
    }

    /** Stand-in only (FirebaseApp.clearInstancesForTest): drops the tree and its listeners; the next use reloads the seed. */
    static synchronized void resetStandIn() {
        if (instance != null) {
            synchronized (instance) {
                for (Registration r : instance.registrations) {
                    r.removed = true;
                }
                instance.registrations.clear();
            }
        }
        instance = null;
    }

    // ---------------------------------------------------------------------------------------------- data

    /** A copy of the value at the path (null when there is none). */
    synchronized Object read(List<String> path) {
        // The .info branch is rebuilt on each read with connected always true and serverTimeOffset
        // always 0, whereas the Firebase client reports its live connection state and its
        // estimated clock offset from the server.
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            TreeMap<String, Object> info = new TreeMap<>(TreeValues.KEY_ORDER);
            info.put("connected", Boolean.TRUE);
            info.put("serverTimeOffset", 0L);
            Object node = info;
            for (String s : path.subList(1, path.size())) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
            }
            return node;
        }
        Object node = root;
        for (String s : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(s);
        }
        return TreeValues.copy(node);
    }

    /** Writes a tree value (null deletes) and tells the listeners concerned. */
    void write(List<String> path, Object value) {
        synchronized (this) {
            put(path, value);
        }
        changed(path);
    }

    /** updateChildren: each key is a path under base. */
    void update(List<String> base, Map<String, Object> values) {
        List<List<String>> paths = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                TreeValues.validatePath(e.getKey(), false);
                List<String> p = new ArrayList<>(base);
                p.addAll(TreeValues.segments(e.getKey()));
                put(p, TreeValues.toTree(e.getValue()));
                paths.add(p);
            }
        }
        for (List<String> p : paths) {
            changed(p);
        }
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            throw new DatabaseException("Invalid write location: /" + TreeValues.join(path));
        }
        if (path.isEmpty()) {
            root = value;
            return;
        }
        if (!(root instanceof Map)) {
            if (value == null) {
                return;
            }
            root = new TreeMap<String, Object>(TreeValues.KEY_ORDER);
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = (Map<String, Object>) root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>(TreeValues.KEY_ORDER);
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // a node without children no longer exists
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
            if (((Map<String, Object>) root).isEmpty()) {
                root = null;
            }
        } else {
            node.put(last, value);
        }
    }

    // ---------------------------------------------------------------------------------------------- listeners

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean persistent;
        boolean delivered;
        boolean pending;
        boolean removed;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean persistent) {
            this.query = query;
            this.listener = listener;
            this.persistent = persistent;
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean persistent) {
        Registration r = new Registration(query, listener, persistent);
        synchronized (this) {
            registrations.add(r);
        }
        schedule(r);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.sameQuery(query)) {
                r.removed = true;
                it.remove();
            }
        }
    }

    private void changed(List<String> path) {
        List<Registration> concerned = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                if (r.persistent && TreeValues.related(r.query.path, path)) {
                    concerned.add(r);
                }
            }
        }
        for (Registration r : concerned) {
            schedule(r);
        }
    }

    private void schedule(final Registration r) {
        synchronized (this) {
            if (r.pending) {
                return;
            }
            r.pending = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(r);
            }
        });
    }

    private void deliver(Registration r) {
        DataSnapshot snapshot;
        synchronized (this) {
            r.pending = false;
            if (r.removed) {
                return;
            }
            snapshot = r.query.snapshotNow(this);
            Object value = snapshot.node();
            if (r.persistent && r.delivered && (value == null ? r.last == null : value.equals(r.last))) {
                return;
            }
            r.delivered = true;
            r.last = value;
            if (!r.persistent) {
                r.removed = true;
                registrations.remove(r);
            }
        }
        r.listener.onDataChange(snapshot);
    }

    // ---------------------------------------------------------------------------------------------- seed

    private static Object loadSeed() {
        String text = null;
        String from = null;
        try {
            String prop = System.getProperty("firebase.seed");
            if (prop != null && new File(prop).isFile()) {
                text = readAll(new FileInputStream(prop));
                from = prop;
            }
            if (text == null) {
                InputStream in = LocalTree.class.getResourceAsStream("/" + SEED_NAME);
                if (in != null) {
                    text = readAll(in);
                    from = "classpath:/" + SEED_NAME;
                }
            }
            if (text == null) {
                for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                    File f = new File(dir, "stubs/" + SEED_NAME);
                    if (f.isFile()) {
                        text = readAll(new FileInputStream(f));
                        from = f.getPath();
                        break;
                    }
                }
            }
            if (text == null) {
                System.err.println("Firebase stand-in: no " + SEED_NAME + " found, the database starts empty");
                return null;
            }
            return fromJson(new JSONTokener(text).nextValue());
        } catch (Exception e) {
            throw new IllegalStateException("Firebase stand-in: cannot read the seed " + from, e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            TreeMap<String, Object> node = new TreeMap<>(TreeValues.KEY_ORDER);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                Object child = fromJson(o.get(key));
                if (child != null) {
                    node.put(key, child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            TreeMap<String, Object> node = new TreeMap<>(TreeValues.KEY_ORDER);
            for (int i = 0; i < a.length(); i++) {
                Object child = fromJson(a.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof Number && !(json instanceof Integer || json instanceof Long || json instanceof Double)) {
            return TreeValues.toTree(((Number) json).doubleValue());
        }
        return TreeValues.toTree(json);
    }
}
