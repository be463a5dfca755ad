/*
 * Implements AuthRepository directly over AuthApi. Sign-in and sign-up both end in the same Google
 * sign-in with the account's ID token; they differ only in the check on whether the email is new,
 * made first. A failed check throws SignInException or SignUpException, and the use cases turn
 * either into a failed Result through runCatching.
 */
package com.zennorex.auth_data.repository

import com.zennorex.auth_data.exception.SignInException
import com.zennorex.auth_data.exception.SignUpException
import com.zennorex.auth_domain.model.Account
import com.zennorex.auth_domain.repository.AuthRepository
import com.zennorex.core_firebase.AuthApi

class AuthRepositoryImpl : AuthRepository {

    /**
     * Only an existing account signs in; a new one has to sign up first.
     */
    override suspend fun signIn(account: Account) {
        // The check and the sign-in are two separate AuthApi calls, and nothing is cached here
        // between them.
        if (AuthApi.isNewAccount(account.email)) {
            throw SignInException("No account for ${account.email}")
        }
        AuthApi.signInWithGoogle(account.idToken)
    }

    /**
     * The mirror of signIn: only an email that AuthApi reports as new may proceed.
     */
    override suspend fun signUp(account: Account) {
        if (!AuthApi.isNewAccount(account.email)) {
            throw SignUpException("An account for ${account.email} already exists")
        }
        AuthApi.signInWithGoogle(account.idToken)
    }

    override fun signOut() {
        AuthApi.signOut()
    }

    /**
     * IsUserSignedInUseCase treats any non-null id as signed in.
     */
    override fun getUserId(): String? = AuthApi.getUserId()
}
