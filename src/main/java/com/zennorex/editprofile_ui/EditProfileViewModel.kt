/*
 * Holds the profile edit in progress and applies it. loadUserProfile has to run first: it fills
 * the fields and the kept pictures, and until it succeeds profile is null and updateProfile does
 * nothing. The setters and dialog functions only change EditProfileUiState; nothing is written
 * until updateProfile uploads the pictures through updatePicturesUseCase and then saves the
 * profile. Sign-out and a successful save are reported through the action channel rather than the
 * state, so each is received once and not replayed.
 */
package com.zennorex.editprofile_ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.zennorex.auth_domain.usecases.SignOutUseCase
import com.zennorex.editprofile_ui.usecases.UpdatePicturesUseCase
import com.zennorex.picture_domain.model.LocalPicture
import com.zennorex.picture_domain.model.Picture
import com.zennorex.picture_domain.model.RemotePicture
import com.zennorex.picture_domain.usecases.GetPictureUseCase
import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.usecases.GetProfileUseCase
import com.zennorex.profile_domain.usecases.UpdateProfileUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Names the open dialog; the state holds a single value, so at most one dialog is open.
 * ConfirmDeletion carries the index of the picture to delete.
 */
sealed class EditProfileDialog {
    data object None : EditProfileDialog()
    data object SelectPicture : EditProfileDialog()
    data class ConfirmDeletion(val index: Int) : EditProfileDialog()
}

/**
 * The profile being edited: the pictures it keeps (RemotePicture) and those picked on this device (LocalPicture),
 * uploaded on saving.
 */
data class EditProfileUiState(
    val profile: Profile? = null,
    val bio: String = "",
    val genderIndex: Int = -1,
    val orientationIndex: Int = -1,
    val pictures: List<Picture> = emptyList(),
    val dialog: EditProfileDialog = EditProfileDialog.None,
    val isLoading: Boolean = true,
    val error: Boolean = false,
)

class EditProfileViewModel(
    private val getProfileUseCase: GetProfileUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val updatePicturesUseCase: UpdatePicturesUseCase,
    private val getPictureUseCase: GetPictureUseCase,
    private val signOutUseCase: SignOutUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    /**
     * A rendezvous channel: send suspends until the screen receives the action, and each action
     * reaches only one collector, whereas a StateFlow would hand it to each new collector again.
     */
    private val _action = Channel<EditProfileAction>()
    val action: Flow<EditProfileAction> = _action.receiveAsFlow()

    /**
     * The function suspends, so the caller chooses the scope. A picture whose uri cannot be
     * fetched is left out instead of failing the whole load.
     */
    suspend fun loadUserProfile() {
        _uiState.update { it.copy(isLoading = true, error = false) }
        getProfileUseCase()
            .onSuccess { profile ->
                val pictures = profile.pictureNames.mapNotNull { name ->
                    getPictureUseCase(profile.id, name).getOrNull()?.let { RemotePicture(it, name) }
                }
                // Any edits made before the load finishes are overwritten by the profile's values.
                _uiState.update {
                    it.copy(
                        profile = profile,
                        bio = profile.bio,
                        genderIndex = profile.genderIndex,
                        orientationIndex = profile.orientationIndex,
                        pictures = pictures,
                        isLoading = false,
                    )
                }
            }
            .onFailure { _uiState.update { it.copy(isLoading = false, error = true) } }
    }

    /**
     * The Google client and the repository are signed out before the action is sent; the send runs
     * in a coroutine because it suspends until the screen receives it.
     */
    fun signOut(signInClient: GoogleSignInClient) {
        signInClient.signOut()
        signOutUseCase()
        viewModelScope.launch { _action.send(EditProfileAction.ON_SIGNED_OUT) }
    }

    /**
     * The picked uri is appended as a LocalPicture, and the source dialog closes.
     */
    fun addPicture(uri: String) =
        _uiState.update { it.copy(pictures = it.pictures + LocalPicture(uri), dialog = EditProfileDialog.None) }

    /**
     * Removes by position: index 1 of a, b, c leaves a, c, and an index outside the list removes
     * nothing. The confirmation dialog closes as well.
     */
    fun removePictureAt(index: Int) =
        _uiState.update { it.copy(pictures = it.pictures.filterIndexed { i, _ -> i != index }, dialog = EditProfileDialog.None) }

    /** Uploads the new pictures and drops the removed ones, then saves the profile and goes back. */
    fun updateProfile() {
        // The state is read once, so the save uses the values as they were at the call even if
        // edits follow.
        val state = _uiState.value
        val profile = state.profile ?: return
        // isLoading disables Done in the view until the save ends.
        _uiState.update { it.copy(isLoading = true, error = false) }
        viewModelScope.launch {
            // mapCatching runs the profile save only if the picture update succeeded, and
            // getOrThrow turns a failed save into a failed result. A failure in the pictures skips
            // the save entirely.
            val result = updatePicturesUseCase(state.pictures).mapCatching {
                updateProfileUseCase(
                    profile.copy(bio = state.bio, genderIndex = state.genderIndex, orientationIndex = state.orientationIndex)
                ).getOrThrow()
            }
            // Loading ends whatever the outcome, and error records whether either step failed.
            _uiState.update { it.copy(isLoading = false, error = result.isFailure) }
            // Only a full success sends ON_PROFILE_EDITED; after a failure no action is sent.
            if (result.isSuccess) {
                _action.send(EditProfileAction.ON_PROFILE_EDITED)
            }
        }
    }

    /**
     * Each setter replaces one field and keeps the rest, including the open dialog.
     */
    fun setBio(bio: String) = _uiState.update { it.copy(bio = bio) }

    fun setGenderIndex(index: Int) = _uiState.update { it.copy(genderIndex = index) }

    fun setOrientationIndex(index: Int) = _uiState.update { it.copy(orientationIndex = index) }

    fun closeDialog() = _uiState.update { it.copy(dialog = EditProfileDialog.None) }

    fun showSelectPictureDialog() = _uiState.update { it.copy(dialog = EditProfileDialog.SelectPicture) }

    /**
     * The index is the picture's position in pictures at the moment the dialog opens.
     */
    fun showConfirmDeletionDialog(index: Int) = _uiState.update { it.copy(dialog = EditProfileDialog.ConfirmDeletion(index)) }
}
