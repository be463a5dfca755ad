/*
 * Shows the login screen: a Google sign-in button and a link to sign-up, which give way to a
 * spinner while the view model is loading. A tap launches the Google sign-in client's intent, and
 * the activity result goes to LoginViewModel.signIn. The view model answers in two ways. uiState
 * is read on every recomposition and picks spinner or buttons. eventFlow carries one-off events:
 * NavigateHome calls the home callback, and LoginError turns on the error text, which stays local
 * to this composable.
 */
package com.zennorex.onboarding_ui.login

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.zennorex.onboarding_ui.R
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

@Composable
fun LoginScreen(
    onNavigateToSignup: () -> Unit,
    onNavigateToHome: () -> Unit,
    viewModel: LoginViewModel = koinViewModel(),
    signInClient: GoogleSignInClient = koinInject(),
) {
    // The delegate re-reads the state flow on each emission, so a change to or from Loading
    // recomposes and swaps spinner and buttons.
    val uiState by viewModel.uiState.collectAsState()
    // The flag is held by remember, not in the view model, so an error shows only while this
    // screen stays composed. A LoginError event sets it, and the next sign-in result clears it.
    var showError by remember { mutableStateOf(false) }
    // The Google account chooser answers with an activity result, which the view model turns into a sign-in.
    val signInLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The flag is cleared before the result is handed on, so an earlier error disappears while
        // the new attempt runs.
        showError = false
        viewModel.signIn(it)
    }
    // Keyed on Unit, so the events are collected once, from the first composition until the screen
    // leaves. Recompositions do not restart the collection.
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                LoginViewEvent.NavigateHome -> onNavigateToHome()
                LoginViewEvent.LoginError -> showError = true
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.tinder_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Spacer(Modifier.size(48.dp))
        // Every state other than Loading shows the buttons, so after a failed sign-in the user can
        // try again.
        if (uiState is LoginViewState.Loading) {
            CircularProgressIndicator()
        } else {
            OutlinedButton(onClick = { signInLauncher.launch(signInClient.signInIntent) }) {
                Image(painterResource(R.drawable.google_icon), contentDescription = null, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(12.dp))
                Text(stringResource(R.string.sign_in_with_google))
            }
            TextButton(onClick = onNavigateToSignup) {
                Text(stringResource(R.string.create_account))
            }
        }
        // The error text sits below whichever of spinner or buttons is showing.
        if (showError) {
            Text(
                text = stringResource(com.zennorex.core_ui.R.string.error),
                color = MaterialTheme.colors.error,
                textAlign = TextAlign.Center,
            )
        }
    }
}
