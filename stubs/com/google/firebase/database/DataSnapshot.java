// Stand-in for Firebase Realtime Database's DataSnapshot (no Firebase server here; see README):
// the value at a path when the event was made.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final FirebaseDatabase database;
    private final String path;
    private final Object value;

    DataSnapshot(FirebaseDatabase database, String path, Object value) {
        this.database = database;
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        String[] segments = Paths.split(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public DataSnapshot child(String pathString) {
        String childPath = Paths.join("", pathString);
        return new DataSnapshot(database, Paths.join(path, childPath), Paths.at(value, childPath));
    }

    /** String, Long, Double, Boolean, a Map of the children, or null. */
    public Object getValue() {
        return value instanceof Map ? new HashMap<>(Values.node(value)) : value;
    }

    /**
     * A number read as String gives its text here; Firebase throws instead.
     */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(value, valueType);
    }
}
