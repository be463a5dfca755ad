/*
 * Loads the user's matches for MatchListView and then fills in the pictures. fetchMatches first
 * publishes every match with a Loading picture so the list can be shown right away, then replaces
 * each picture as it arrives. firstPictureOf, which ChatViewModel also uses, turns a profile's
 * first picture name into a ProfilePictureState.
 */
package com.zennorex.chat_ui.match_list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennorex.chat_ui.model.MatchState
import com.zennorex.core_ui.model.ProfilePictureState
import com.zennorex.core_ui.model.toPictureState
import com.zennorex.match_domain.usecases.GetMatchesUseCase
import com.zennorex.picture_domain.usecases.GetPictureUseCase
import com.zennorex.profile_domain.model.Profile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * isLoading starts as true, so the first frame shows the spinner even before fetchMatches has run.
 */
data class MatchListUiState(
    val matches: List<MatchState> = emptyList(),
    val isLoading: Boolean = true,
    val error: Boolean = false,
)

class MatchListViewModel(
    private val getMatchesUseCase: GetMatchesUseCase,
    private val getPictureUseCase: GetPictureUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MatchListUiState())
    val uiState: StateFlow<MatchListUiState> = _uiState.asStateFlow()

    /** Loads the matches, then each match's first picture of the other user. */
    fun fetchMatches() {
        viewModelScope.launch {
            // Clearing a previous error lets a retry return to the spinner.
            _uiState.update { it.copy(isLoading = true, error = false) }
            // The result of getMatchesUseCase is a Result; only its failure sets error, and
            // pictures are fetched only on success.
            getMatchesUseCase()
                .onSuccess { matches ->
                    _uiState.update { state ->
                        state.copy(isLoading = false, matches = matches.map { MatchState(it, ProfilePictureState.Loading) })
                    }
                    // Pictures are fetched one after another, so rows fill in list order. A failed
                    // picture becomes Empty through toPictureState and does not mark the whole
                    // list as an error.
                    matches.forEach { match ->
                        val picture = getPictureUseCase.firstPictureOf(match.profile)
                        // Each picture is matched to its row by id in the current state, not by
                        // position, so it lands on the right row; a match that is no longer listed
                        // is not touched.
                        _uiState.update { state ->
                            state.copy(matches = state.matches.map {
                                if (it.match.id == match.id) it.copy(pictureState = picture) else it
                            })
                        }
                    }
                }
                .onFailure { _uiState.update { it.copy(isLoading = false, error = true) } }
        }
    }
}

/** The state of the profile's first picture; Empty when it has none or it cannot be had. */
suspend fun GetPictureUseCase.firstPictureOf(profile: Profile): ProfilePictureState =
    profile.pictureNames.firstOrNull()?.let { this(profile.id, it).toPictureState() } ?: ProfilePictureState.Empty
