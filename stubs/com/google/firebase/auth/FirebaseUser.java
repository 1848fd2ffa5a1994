// Stand-in for Firebase Authentication's signed-in user (a sign-in service that can't be had
// here): it only tells that somebody signed in.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
