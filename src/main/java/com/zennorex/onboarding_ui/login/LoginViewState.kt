/*
 * Two screen states: Loading while sign-in runs, Ready otherwise.
 */
package com.zennorex.onboarding_ui.login

sealed class LoginViewState {

    data object Loading : LoginViewState()

    data object Ready : LoginViewState()

}
