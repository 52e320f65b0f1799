// Part of the Firebase Realtime Database stand-in (see README): slash-separated paths, "" is the root.
package com.google.firebase.database;

import java.util.Map;

class Paths {

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /**
     * Unlike Firebase, this does not reject keys holding . # $ [ ].
     */
    static String join(String path, String child) {
        String clean = child.replaceAll("^/+|/+$", "");
        return path.isEmpty() ? clean : path + "/" + clean;
    }

    /** One path at or below the other: a write at one concerns a listener at the other. */
    static boolean related(String a, String b) {
        return a.equals(b) || a.isEmpty() || b.isEmpty() || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object at(Object node, String path) {
        for (String segment : split(path)) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }
}
