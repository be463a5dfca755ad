/*
 * Holds the email and ID token given to sign-in and sign-up.
 */
package com.zennorex.auth_domain.model

data class Account(
    val email: String,
    val idToken: String,
)
