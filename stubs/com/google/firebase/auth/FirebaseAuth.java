// Stand-in for Firebase Authentication (a sign-in service that can't be had here): one shared
// instance that holds the user the stand-in sign-in screen signed in, for this process only.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Called by the stand-in sign-in screen once the user has given a phone number. */
    public void signInWithPhoneNumber(String phoneNumber) {
        currentUser = new FirebaseUser();
    }
}
