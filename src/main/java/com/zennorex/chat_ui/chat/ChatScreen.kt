/*
 * Draws one chat from ChatViewModel's state. A top bar shows the match's picture and name, a list
 * shows the messages, and a footer hands typed text to ChatViewModel.sendMessage. When no match
 * has been set, only a notice appears under the bar, because there is neither a match to read
 * messages from nor one to send to. MessageBubble lays out each message and uses isFromUser to
 * choose its alignment, text colour and fill.
 */
package com.zennorex.chat_ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennorex.chat_ui.R
import com.zennorex.chat_ui.components.CenterAppBar
import com.zennorex.chat_ui.match_list.MatchPicture
import com.zennorex.core_ui.components.ChatFooter
import com.zennorex.core_ui.theme.LightLightGray
import com.zennorex.core_ui.theme.UltramarineBlue
import com.zennorex.message_domain.model.Message

/**
 * The chat of the match set on the view model: the other user's messages at the start, one's own at the end.
 */
@Composable
fun ChatScreen(
    onNavigateToBack: () -> Unit,
    viewModel: ChatViewModel,
) {
    // Collecting the state recomposes the screen on every new ChatUiState, so messages emitted by
    // the view model's flow appear as soon as they arrive.
    val uiState by viewModel.uiState.collectAsState()
    // The value is copied into a local so the null checks below can smart-cast it; a delegated
    // property cannot be smart-cast.
    val matchState = uiState.matchState
    Column(Modifier.fillMaxSize()) {
        CenterAppBar(onArrowBackPressed = onNavigateToBack) {
            // When no match is set, the bar is still drawn but holds only its back arrow.
            if (matchState != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MatchPicture(matchState.pictureState, Modifier.size(40.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(matchState.match.profile.name, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        if (matchState == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.no_match_value_passed))
            }
            // Returning from the Column here leaves out both the list and the footer, so no send
            // button is offered without a match.
            return@Column
        }
        // weight(1f) gives the list all the height left by the bar and the footer, which keeps the
        // footer at the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The hint sits centred beneath the LazyColumn in the same Box; an empty list draws
            // nothing over it.
            if (uiState.messages.isEmpty()) {
                Text(stringResource(R.string.say_something_nice), color = Color.Gray)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The items have no key, so Compose matches them by position whenever the view
                // model replaces the list.
                items(uiState.messages) { MessageBubble(it) }
            }
        }
        // The footer's String goes straight to the view model; the screen keeps no draft text of
        // its own.
        ChatFooter(onSendClicked = viewModel::sendMessage)
    }
}

/**
 * Draws one message as a rounded bubble whose side and colours depend on isFromUser.
 */
@Composable
private fun MessageBubble(message: Message) {
    // The full-width Box lets contentAlignment push the bubble to either edge; the 12dp horizontal
    // padding keeps it off the screen border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        contentAlignment = if (message.isFromUser) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // widthIn caps a bubble at 280dp so long texts wrap. background is applied before padding,
        // so the colour also fills the padded area around the text.
        Text(
            text = message.text,
            color = if (message.isFromUser) Color.White else Color.Black,
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(if (message.isFromUser) UltramarineBlue else LightLightGray, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
