/*
 * Converts a sign-in ActivityResult into a provider account and runs the sign-in use case in
 * viewModelScope. It exposes screen state through a flow that starts as Ready, and one-shot events
 * through a channel.
 */
package com.zennorex.onboarding_ui.login

import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennorex.auth_domain.usecases.SignInUseCase
import com.zennorex.onboarding_ui.extensions.toProviderAccount
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val signInUseCase: SignInUseCase
) : ViewModel() {

    /**
     * The default channel is a rendezvous channel, so send suspends until the UI collects, and
     * each event goes to one collector.
     */
    private val _eventChannel = Channel<LoginViewEvent>()
    val eventFlow: Flow<LoginViewEvent> = _eventChannel.receiveAsFlow()

    private val _uiState: MutableStateFlow<LoginViewState> = MutableStateFlow(LoginViewState.Ready)
    val uiState: StateFlow<LoginViewState> = _uiState.asStateFlow()

    fun signIn(activityResult: ActivityResult): Job = viewModelScope.launch {
        // If the conversion fails, LoginError is sent and the coroutine returns before Loading, so
        // the state stays unchanged.
        val account = try {
            activityResult.toProviderAccount()
        } catch (exception: Exception) {
            _eventChannel.send(LoginViewEvent.LoginError)
            return@launch
        }

        _uiState.update { LoginViewState.Loading }

        val result = signInUseCase(account)

        if (result.isSuccess) {
            _eventChannel.send(LoginViewEvent.NavigateHome)
        } else {
            // Only a failure resets the state to Ready; on success it stays Loading while the UI
            // navigates home.
            _uiState.update { LoginViewState.Ready }
            _eventChannel.send(LoginViewEvent.LoginError)
        }
    }

}
