/*
 * Stand-in for Firebase Authentication's FirebaseAuth, a sign-in service.
 * Nobody can sign in through the stand-in: there is never a current user.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
