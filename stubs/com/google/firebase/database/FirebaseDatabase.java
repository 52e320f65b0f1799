// Stand-in for Firebase Realtime Database (the game's server can't be had here; see README).
// One tree per process, in memory: inner nodes are sorted maps never changed once written, leaves
// are String, Long, Double or Boolean. Each write builds a new root, so that the listeners of the
// paths it touches are told what changed, on the main thread as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Keys come from a per-process counter, so the first is -N000000000001, and they sort in push
     * order only within one run. The real client instead builds 20-character keys from the time
     * and random characters.
     */
    synchronized String nextPushKey() {
        return String.format("-N%012d", ++pushCount);
    }

    synchronized void write(String path, Object value) {
        Object before = root;
        root = with(root, Paths.split(path), 0, Values.toTree(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            if (Paths.related(registration.path, path))
                registration.changed(before, root);
        }
    }

    synchronized void add(Registration registration) {
        registration.added(root);
        if (!registration.once)
            registrations.add(registration);
    }

    synchronized void remove(String path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private static Object with(Object node, String[] segments, int index, Object value) {
        if (index == segments.length)
            return value;
        TreeMap<String, Object> copy = Values.children(node);
        Object child = with(copy.get(segments[index]), segments, index + 1, value);
        if (child == null)
            copy.remove(segments[index]);
        else
            copy.put(segments[index], child);
        return copy.isEmpty() ? null : copy;
    }

    /**
     * A listener at a path: a value listener, or a child listener that sees the last {@code limit}
     * children by key (all when 0).
     */
    static class Registration {
        final FirebaseDatabase database;
        final String path;
        final Object listener;
        final int limit;
        final boolean once;
        volatile boolean active = true;

        Registration(FirebaseDatabase database, String path, Object listener, int limit, boolean once) {
            this.database = database;
            this.path = path;
            this.listener = listener;
            this.limit = limit;
            this.once = once;
        }

        void added(Object root) {
            if (listener instanceof ValueEventListener)
                postValue(Paths.at(root, path));
            else
                changed(null, root);
        }

        void changed(Object rootBefore, Object rootAfter) {
            Object before = Paths.at(rootBefore, path);
            Object after = Paths.at(rootAfter, path);
            if (listener instanceof ValueEventListener) {
                if (!Objects.equals(before, after))
                    postValue(after);
                return;
            }
            TreeMap<String, Object> oldChildren = window(before);
            TreeMap<String, Object> newChildren = window(after);
            for (Map.Entry<String, Object> child : oldChildren.entrySet()) {
                if (!newChildren.containsKey(child.getKey()))
                    postChild(2, child.getKey(), child.getValue(), null);
            }
            String previous = null;
            for (Map.Entry<String, Object> child : newChildren.entrySet()) {
                if (!oldChildren.containsKey(child.getKey()))
                    postChild(0, child.getKey(), child.getValue(), previous);
                else if (!Objects.equals(oldChildren.get(child.getKey()), child.getValue()))
                    postChild(1, child.getKey(), child.getValue(), previous);
                previous = child.getKey();
            }
        }

        private TreeMap<String, Object> window(Object node) {
            TreeMap<String, Object> children = Values.children(node);
            while (limit > 0 && children.size() > limit)
                children.pollFirstEntry();
            return children;
        }

        private void postValue(Object value) {
            final DataSnapshot snapshot = new DataSnapshot(database, path, value);
            post(new Runnable() {
                @Override
                public void run() {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        /** kind: 0 added, 1 changed, 2 removed */
        private void postChild(final int kind, String key, Object value, final String previous) {
            final DataSnapshot snapshot = new DataSnapshot(database, Paths.join(path, key), value);
            post(new Runnable() {
                @Override
                public void run() {
                    ChildEventListener childListener = (ChildEventListener) listener;
                    if (kind == 0)
                        childListener.onChildAdded(snapshot, previous);
                    else if (kind == 1)
                        childListener.onChildChanged(snapshot, previous);
                    else
                        childListener.onChildRemoved(snapshot);
                }
            });
        }

        private void post(final Runnable callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active)
                        callback.run();
                }
            });
        }
    }
}
