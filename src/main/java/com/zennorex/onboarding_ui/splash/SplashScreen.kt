/*
 * Shows the logo while asking once whether a user is signed in, then calls the home or login
 * callback; if the check fails it shows an error with a retry button instead.
 */
package com.zennorex.onboarding_ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zennorex.auth_domain.usecases.IsUserSignedInUseCase
import com.zennorex.onboarding_ui.R
import org.koin.compose.koinInject

/**
 * Sends a signed-in user home and anyone else to login; the signup route is the caller's to offer.
 */
@Composable
fun SplashScreen(
    onNavigateToSignup: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToHome: () -> Unit,
    isUserSignedIn: IsUserSignedInUseCase = koinInject(),
) {
    // Key of the LaunchedEffect below; changing it cancels any running check and starts a new one,
    // which is how retry works.
    var attempt by remember { mutableIntStateOf(0) }
    // Set only by a failed check; while true the error text and retry button are shown.
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(attempt) {
        // Success calls exactly one navigation callback; failure only sets failed and navigates
        // nowhere.
        isUserSignedIn()
            .onSuccess { signedIn -> if (signedIn) onNavigateToHome() else onNavigateToLogin() }
            .onFailure { failed = true }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.tinder_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        if (failed) {
            Text(stringResource(R.string.splash_screen_error_message))
            // Clearing failed first hides the error while the rerun check is pending; a second
            // failure sets it again.
            TextButton(onClick = {
                failed = false
                attempt++
            }) {
                Text(stringResource(R.string.try_again))
            }
        }
    }
}
