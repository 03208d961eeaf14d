/*
 * Stand-in for Firebase App Indexing's FirebaseUserActions (com.google.firebase:firebase-appindexing),
 * which is not available to this build. Only the members the app calls. Without the indexing
 * service there is nowhere to report an action to, so start and end do nothing.
 */
package com.google.firebase.appindexing;

public class FirebaseUserActions {

    private static FirebaseUserActions instance;

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
