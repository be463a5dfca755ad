/*
 * Holds the home deck as one HomeUiState in a StateFlow and changes it only through update, so
 * each change is a copy of the previous state. A fetch first publishes the profiles with Loading
 * pictures, then fills in each profile's pictures one profile at a time. Pass and like remove the
 * top profile locally before their server calls. A like that returns a match id opens a NewMatch.
 */
package com.zennorex.home_ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennorex.core_ui.model.ProfilePictureState
import com.zennorex.core_ui.model.toPictureState
import com.zennorex.message_domain.usecases.SendMessageUseCase
import com.zennorex.picture_domain.usecases.GetPictureUseCase
import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.usecases.GetProfilesUseCase
import com.zennorex.profile_domain.usecases.LikeProfileUseCase
import com.zennorex.profile_domain.usecases.PassProfileUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A profile of the stack with its pictures; one Empty picture stands for a profile without any. */
data class ProfileState(val profile: Profile, val pictures: List<ProfilePictureState>)

/** The match a like just made, with the other user's pictures. */
data class NewMatch(val matchId: String, val pictures: List<ProfilePictureState>)

/** The profiles still to pass or like, the first on top. */
data class HomeUiState(
    val profiles: List<ProfileState> = emptyList(),
    val isLoading: Boolean = true,
    val error: Boolean = false,
    val newMatch: NewMatch? = null,
)

class HomeViewModel(
    private val getProfilesUseCase: GetProfilesUseCase,
    private val passProfileUseCase: PassProfileUseCase,
    private val likeProfileUseCase: LikeProfileUseCase,
    private val getPictureUseCase: GetPictureUseCase,
    private val sendMessageUseCase: SendMessageUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    fun fetchProfiles() = viewModelScope.launch {
        // Reset before the call, so a retry after an error shows the spinner instead of the old
        // error.
        _uiState.update { it.copy(isLoading = true, error = false) }
        getProfilesUseCase()
            .onSuccess { profiles ->
                _uiState.update { state ->
                    state.copy(isLoading = false, profiles = profiles.map { ProfileState(it, it.pictureNames.map { ProfilePictureState.Loading }.withPlaceholder()) })
                }
                // Pictures are fetched in stack order, one after another, so the top card's
                // pictures arrive first. A profile with no picture names keeps the single Empty
                // placeholder.
                profiles.forEach { profile ->
                    val pictures = profile.pictureNames.map { getPictureUseCase(profile.id, it).toPictureState() }.withPlaceholder()
                    // Matched by id against the current list, not by index, because pass or like
                    // may have dropped profiles while pictures were loading. A profile that was
                    // already dropped is not found, so nothing changes.
                    _uiState.update { state ->
                        state.copy(profiles = state.profiles.map {
                            if (it.profile.id == profile.id) it.copy(pictures = pictures) else it
                        })
                    }
                }
            }
            .onFailure { _uiState.update { it.copy(isLoading = false, error = true) } }
    }

    fun passProfile() {
        // Nothing happens on an empty stack. Otherwise the profile leaves the list before the
        // server answers, and a failure only sets error; it does not put the profile back.
        val top = takeTopProfile() ?: return
        viewModelScope.launch {
            passProfileUseCase(top.profile.id).onFailure { _uiState.update { it.copy(error = true) } }
        }
    }

    fun likeProfile() {
        val top = takeTopProfile() ?: return
        viewModelScope.launch {
            likeProfileUseCase(top.profile.id)
                .onSuccess { matchId ->
                    if (matchId != null) {
                        // A null match id means the like made no match, so the deck just
                        // continues. The overlay reuses the pictures the liked profile had when it
                        // was taken from the stack.
                        _uiState.update { it.copy(newMatch = NewMatch(matchId, top.pictures)) }
                    }
                }
                .onFailure { _uiState.update { it.copy(error = true) } }
        }
    }

    /** Sends the first message of the new match, then closes it. */
    fun sendMessage(text: String) {
        // Ignored when no match is open.
        val match = _uiState.value.newMatch ?: return
        // The match id was read first, so closing the overlay here does not lose it before the
        // send.
        closeNewMatch()
        viewModelScope.launch { sendMessageUseCase(match.matchId, text) }
    }

    fun closeNewMatch() = _uiState.update { it.copy(newMatch = null) }

    /**
     * Reads the head from the current value, then drops one entry through update. For example,
     * with profiles [A, B] it returns A and leaves [B].
     */
    private fun takeTopProfile(): ProfileState? {
        val top = _uiState.value.profiles.firstOrNull()
        _uiState.update { it.copy(profiles = it.profiles.drop(1)) }
        return top
    }
}

/**
 * An empty list becomes a one-element list holding Empty, so a card always has at least one
 * picture state.
 */
private fun List<ProfilePictureState>.withPlaceholder(): List<ProfilePictureState> = ifEmpty { listOf(ProfilePictureState.Empty) }
