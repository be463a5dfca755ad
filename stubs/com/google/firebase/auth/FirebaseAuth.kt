// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, served by no registry): the members the
// app calls. Accounts and the signed-in user live in memory for the process. A Google credential's ID token is read
// as the JWT it is (its payload's email); no signature is checked.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Base64
import java.util.UUID
import org.json.JSONObject

class FirebaseUser internal constructor(val uid: String, val email: String)

class AuthResult internal constructor(val user: FirebaseUser)

class SignInMethodQueryResult internal constructor(val signInMethods: List<String>?)

class AuthCredential internal constructor(val provider: String, internal val idToken: String?)

class FirebaseAuthException(message: String) : Exception(message)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(PROVIDER_ID, idToken)
}

class FirebaseAuth private constructor() {

    private val accounts = mutableMapOf<String, FirebaseUser>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in the account the credential names, creating it on its first sign-in as Firebase does. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = synchronized(this) {
        val claims = try {
            val payload = credential.idToken!!.split('.')[1]
            JSONObject(String(Base64.getUrlDecoder().decode(payload)))
        } catch (e: Exception) {
            return Tasks.forException(FirebaseAuthException("The supplied auth credential is malformed"))
        }
        val email = claims.optString("email").ifEmpty {
            return Tasks.forException(FirebaseAuthException("The ID token names no email"))
        }
        val user = accounts.getOrPut(email) {
            FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email)
        }
        currentUser = user
        Tasks.forResult(AuthResult(user))
    }

    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> = synchronized(this) {
        Tasks.forResult(SignInMethodQueryResult(if (email in accounts) listOf(GoogleAuthProvider.PROVIDER_ID) else emptyList()))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
