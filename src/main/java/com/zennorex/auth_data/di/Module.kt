/*
 * Registers the Koin bindings for the authentication data layer: the AuthRepository that the auth
 * use cases receive, and the Google sign-in client. Both are declared with single, so every
 * injection within one Koin context shares one instance.
 */
package com.zennorex.auth_data.di

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zennorex.R
import com.zennorex.auth_data.repository.AuthRepositoryImpl
import com.zennorex.auth_domain.repository.AuthRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataAuthModule = module {
    // AuthRepositoryImpl takes no constructor arguments; it reaches Firebase through the AuthApi
    // object.
    single<AuthRepository> { AuthRepositoryImpl() }
    // The ID token that Firebase signs in with is asked for the app's web client id.
    single<GoogleSignInClient> {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(androidContext().getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // androidContext() requires Koin to have been started with an Android context; without
        // one, resolving this client fails.
        GoogleSignIn.getClient(androidContext(), options)
    }
}
