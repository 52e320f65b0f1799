// Stand-in for Firebase Authentication's AuthResult (sign-in services can't be had here; see README):
// the outcome of a successful sign-in or sign-up, which the app only tells from a failure.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
