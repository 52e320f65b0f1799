// Stand-in for Firebase Realtime Database's Query (no Firebase server here; see README).
// Children are always ordered by key; limitToLast(n) keeps a child listener to the last n.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    public Query orderByKey() {
        return this;
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // The limit is ignored here; Firebase gives a value listener only the last n children.
        database.add(new FirebaseDatabase.Registration(database, path, listener, 0, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.add(new FirebaseDatabase.Registration(database, path, listener, 0, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add(new FirebaseDatabase.Registration(database, path, listener, limit, false));
        return listener;
    }

    /** Stops the listener on this path, whichever reference or query of the path added it. */
    public void removeEventListener(ValueEventListener listener) {
        database.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(path, listener);
    }
}
