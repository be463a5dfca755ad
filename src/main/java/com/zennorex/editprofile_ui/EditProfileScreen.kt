/*
 * Connects the profile-editing view model to its view by collecting the view model's UI state for
 * rendering, starting one profile load, turning emitted actions into the caller's navigation
 * callbacks, and forwarding each view event to a view model method.
 */
package com.zennorex.editprofile_ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext

@Composable
fun EditProfileScreen(
    onSignedOut: () -> Unit,
    onProfileEdited: () -> Unit
) {
    val viewModel: EditProfileViewModel = koinViewModel()
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadUserProfile()
    }

    LaunchedEffect(Unit) {
        // collect suspends while the screen stays composed, and actions other than the two handled
        // ones are ignored.
        viewModel.action.collect { action ->
            when (action) {
                EditProfileAction.ON_SIGNED_OUT -> onSignedOut()
                EditProfileAction.ON_PROFILE_EDITED -> onProfileEdited()
                else -> {
                }
            }
        }
    }

    // remember keeps the client from Koin's root scope across recompositions, so later signOut
    // clicks reuse it.
    val signInClient: GoogleSignInClient = remember {
        GlobalContext.get().scopeRegistry.rootScope.get<GoogleSignInClient>()
    }

    EditProfileView(
        uiState = uiState,
        onSignOutClick = { viewModel.signOut(signInClient) },
        onPictureSelected = viewModel::addPicture,
        onBeforeDeletingPicture = viewModel::removePictureAt,
        onSaveClick = viewModel::updateProfile,
        onBioChanged = viewModel::setBio,
        onGenderSelected = viewModel::setGenderIndex,
        onOrientationSelected = viewModel::setOrientationIndex,
        onDismissDialog = viewModel::closeDialog,
        onShowSelectPicture = viewModel::showSelectPictureDialog,
        onShowConfirmDeletePicture = viewModel::showConfirmDeletionDialog
    )
}
