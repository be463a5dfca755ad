/*
 * Declares the auth operations the use cases call: suspending sign-in and sign-up, plus
 * synchronous sign-out and a nullable user id lookup.
 */
package com.zennorex.auth_domain.repository

import com.zennorex.auth_data.exception.SignInException
import com.zennorex.auth_data.exception.SignUpException
import com.zennorex.auth_domain.model.Account
import com.zennorex.core_firebase.exception.AuthException

interface AuthRepository {

    @Throws(SignInException::class, AuthException::class)
    suspend fun signIn(account: Account)

    @Throws(SignUpException::class, AuthException::class)
    suspend fun signUp(account: Account)

    fun signOut()
    fun getUserId(): String?
}
