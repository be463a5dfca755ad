/*
 * Holds the state of the open chat: the match given to setMatchState, the messages streamed for
 * it, and the other user's picture. setMatchState has to be called first; until then matchState is
 * null and sendMessage does nothing. Setting another match cancels the previous message
 * collection, and a late picture for an earlier match is discarded, so results for the old chat
 * are dropped instead of being mixed into the new one.
 */
package com.zennorex.chat_ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennorex.chat_ui.match_list.firstPictureOf
import com.zennorex.chat_ui.model.MatchState
import com.zennorex.core_ui.model.ProfilePictureState
import com.zennorex.message_domain.model.Message
import com.zennorex.message_domain.usecases.GetMessagesUseCase
import com.zennorex.message_domain.usecases.SendMessageUseCase
import com.zennorex.picture_domain.usecases.GetPictureUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The chat of one match; matchState stays null until a match is set. */
data class ChatUiState(
    val matchState: MatchState? = null,
    val messages: List<Message> = emptyList(),
)

class ChatViewModel(
    private val getMessagesUseCase: GetMessagesUseCase,
    private val sendMessageUseCase: SendMessageUseCase,
    private val getPictureUseCase: GetPictureUseCase,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen receives it read-only through uiState.
     */
    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    /**
     * The running collection of the current match's messages, kept so it can be cancelled when
     * another match is set.
     */
    private var messagesJob: Job? = null

    /**
     * Opens the chat of this match: follows its messages, and loads the other user's picture if the match list had
     * not loaded it yet.
     */
    fun setMatchState(matchState: MatchState) {
        // Starting from a fresh ChatUiState clears the previous match's messages, so they are not
        // shown under the new match while its own list loads.
        _uiState.value = ChatUiState(matchState)
        messagesJob?.cancel()
        messagesJob = viewModelScope.launch {
            // collect runs until the job is cancelled, and each emitted list replaces the messages
            // as a whole.
            getMessagesUseCase(matchState.match.id).collect { messages ->
                _uiState.update { it.copy(messages = messages) }
            }
        }
        val profile = matchState.match.profile
        // The picture is fetched again only while it is Loading; a Remote or Empty picture already
        // found by the match list is kept.
        if (matchState.pictureState is ProfilePictureState.Loading) {
            viewModelScope.launch {
                val picture = getPictureUseCase.firstPictureOf(profile)
                // The id check discards the picture if a different match has been set in the
                // meantime. Because the copy is built from the argument, whose id is equal, it
                // replaces the whole matchState.
                _uiState.update { state ->
                    if (state.matchState?.match?.id == matchState.match.id) state.copy(matchState = matchState.copy(pictureState = picture)) else state
                }
            }
        }
    }

    fun sendMessage(text: String) {
        // Without a match there is no chat to send to, so the text is dropped.
        val matchState = _uiState.value.matchState ?: return
        // The sent message is not added to the state here; it appears only once the messages flow
        // emits it.
        viewModelScope.launch { sendMessageUseCase(matchState.match.id, text) }
    }
}
