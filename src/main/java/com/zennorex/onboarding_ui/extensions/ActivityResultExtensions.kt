package com.zennorex.onboarding_ui.extensions

import androidx.activity.result.ActivityResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.zennorex.auth_domain.model.Account

/**
 * The Google account that the sign-in activity handed back; throws when it gave none.
 */
fun ActivityResult.toProviderAccount(): Account {
    val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
    return Account(
        email = checkNotNull(account.email) { "The Google account has no email" },
        idToken = checkNotNull(account.idToken) { "The Google account has no ID token" },
    )
}
