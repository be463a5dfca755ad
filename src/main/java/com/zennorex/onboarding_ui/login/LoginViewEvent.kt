/*
 * Closed set of login outcomes: navigate home, or report an error.
 */
package com.zennorex.onboarding_ui.login

sealed class LoginViewEvent {

    data object NavigateHome : LoginViewEvent()

    data object LoginError : LoginViewEvent()
}
