// Stand-in for Firebase Realtime Database's DatabaseError (no Firebase server here; see README).
// The in-memory tree never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
