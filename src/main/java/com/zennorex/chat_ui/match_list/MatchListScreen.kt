/*
 * Screen entry point that observes the view model's UI state and hands it, with navigation
 * callbacks and a fetch action, to a stateless view.
 */
package com.zennorex.chat_ui.match_list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.zennorex.chat_ui.model.MatchState
import org.koin.androidx.compose.koinViewModel

@Composable
fun MatchListScreen(
    onArrowBackPressed: () -> Unit,
    navigateToMatch: (match: MatchState) -> Unit,
    viewModel: MatchListViewModel = koinViewModel(),
) {
    // Recomposes on every new state value; the delegate unwraps the Compose State.
    val uiState by viewModel.uiState.collectAsState()
    MatchListView(
        state = uiState,
        onArrowBackPressed = onArrowBackPressed,
        fetchMatches = viewModel::fetchMatches,
        navigateToMatch = navigateToMatch
    )
}
