/*
 * Stand-in for Firebase Authentication's FirebaseUser, the type FirebaseAuth.getCurrentUser
 * returns. The stand-in FirebaseAuth never has one.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
