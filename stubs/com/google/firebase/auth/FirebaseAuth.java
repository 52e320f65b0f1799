// Stand-in for Firebase Authentication (sign-in services can't be had here; see README).
// Accounts live in memory for the process; the tasks are the real Tasks API's.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> uids = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Succeeds only for a registered email with its password, which makes that user current. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            currentUser = null;
            return Tasks.forException(new IllegalArgumentException("Wrong email or password"));
        }
        currentUser = new FirebaseUser(uids.get(email), email);
        return Tasks.forResult(new AuthResult());
    }

    /** Fails when the email is taken, else registers it with a new uid. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email))
            return Tasks.forException(new IllegalStateException("The email address is already in use"));
        // Unlike Firebase, this accepts any password and does not sign the new user in.
        passwords.put(email, password);
        uids.put(email, UUID.randomUUID().toString().replace("-", ""));
        return Tasks.forResult(new AuthResult());
    }
}
