/*
 * Wraps the Firebase Authentication singleton to sign in with a Google ID token, sign out, read
 * the current user's id, and check whether an email already has sign-in methods.
 */
package com.zennorex.core_firebase

import com.zennorex.core_firebase.exception.AuthException
import com.zennorex.core_firebase.extensions.getTaskResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

object AuthApi {

    fun getUserId(): String? {
        return FirebaseAuth.getInstance().currentUser?.uid
    }

    suspend fun signInWithGoogle(idToken: String) {
        // Only the ID token builds the credential; the null argument leaves out the Google access
        // token.
        val credentials = GoogleAuthProvider.getCredential(idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credentials).getTaskResult()
    }

    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    suspend fun isNewAccount(email: String): Boolean {
        // A null method list raises AuthException, while an empty list means no account uses this
        // email, so it counts as new.
        val methods = FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email)
            .getTaskResult().signInMethods ?: throw AuthException("No sign in methods found")
        return methods.isEmpty()
    }
}
