/*
 * Shows the home deck: a top bar with edit-profile and match-list buttons, the first profile of
 * HomeViewModel's state as a card, and pass and like buttons under it. The screen reads state from
 * the view model's StateFlow and sends every click back to the view model. Profiles are fetched
 * when the screen enters composition, and again from the retry button. A pending new match is
 * drawn last in the outer Box, so it covers the whole screen until it is sent or closed.
 */
package com.zennorex.home_ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zennorex.core_ui.theme.pink
import com.zennorex.home_ui.components.NewMatchView
import com.zennorex.home_ui.components.ProfileCardView
import org.koin.androidx.compose.koinViewModel

/**
 * Other users' profiles one at a time, to pass or like; a like that makes a match opens it over the screen.
 */
@Composable
fun HomeScreen(
    navigateToEditProfile: () -> Unit,
    onNavigateToMatchList: () -> Unit,
    viewModel: HomeViewModel = koinViewModel(),
) {
    // Each StateFlow emission recomposes the screen with the new HomeUiState.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so the fetch runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchProfiles()
    }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = navigateToEditProfile) {
                    Icon(Icons.Default.Person, contentDescription = stringResource(com.zennorex.core_ui.R.string.edit_profile))
                }
                Image(painterResource(R.drawable.tinder_logo), contentDescription = null, modifier = Modifier.size(40.dp))
                IconButton(onClick = onNavigateToMatchList) {
                    Icon(
                        painterResource(R.drawable.ic_baseline_message_24),
                        contentDescription = stringResource(com.zennorex.core_ui.R.string.messages),
                    )
                }
            }
            // The first remaining profile is the one shown, and it is also the one that pass and
            // like act on, because HomeViewModel.takeTopProfile removes the first entry.
            val top = uiState.profiles.firstOrNull()
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Loading is checked first. An error shows even when profiles remain, so a failed
                // pass or like hides the card until a retry reloads the list.
                when {
                    uiState.isLoading -> CircularProgressIndicator()
                    top == null || uiState.error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // One branch covers both cases: the error text when error is set,
                        // otherwise the empty-stack text.
                        Text(stringResource(if (uiState.error) com.zennorex.core_ui.R.string.error else R.string.no_more_profiles))
                        TextButton(onClick = { viewModel.fetchProfiles() }) {
                            Text(stringResource(R.string.retry))
                        }
                    }
                    // Keyed by profile, so the card starts again at the first picture of the next profile.
                    else -> key(top.profile.id) {
                        ProfileCardView(profile = top.profile, pictures = top.pictures)
                    }
                }
            }
            // Shown whenever a profile is on top and no error is set. This is the card's condition
            // without the loading check.
            if (top != null && !uiState.error) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Pass and like both drop the top profile in the view model before the server
                    // call returns, so the next card appears at once.
                    IconButton(
                        onClick = viewModel::passProfile,
                        modifier = Modifier
                            .size(64.dp)
                            .background(Color.White, CircleShape),
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Pass", tint = Color.Gray)
                    }
                    IconButton(
                        onClick = viewModel::likeProfile,
                        modifier = Modifier
                            .size(64.dp)
                            .background(Color.White, CircleShape),
                    ) {
                        Icon(Icons.Default.Favorite, contentDescription = "Like", tint = pink)
                    }
                }
            }
        }
        // Drawn after the Column inside the same Box, so the black overlay sits above the deck. It
        // goes away when sendMessage or closeNewMatch clears newMatch.
        uiState.newMatch?.let { match ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
            ) {
                NewMatchView(
                    pictureStates = match.pictures,
                    onSendMessage = viewModel::sendMessage,
                    onCloseClicked = viewModel::closeNewMatch,
                )
            }
        }
    }
}
