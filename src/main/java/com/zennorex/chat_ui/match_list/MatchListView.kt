/*
 * Shows the match list from MatchListUiState and reports each interaction through a callback. The
 * first composition asks for the matches; the view then shows a spinner, an error with a retry
 * button, an empty notice, or one row per match. Each row shows the picture through MatchPicture,
 * the name and the date of the match. Tapping a row passes its MatchState to navigateToMatch even
 * while its picture is still Loading, in which case ChatViewModel fetches the picture itself. The
 * chat's top bar reuses MatchPicture.
 */
package com.zennorex.chat_ui.match_list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zennorex.chat_ui.R
import com.zennorex.chat_ui.components.CenterAppBar
import com.zennorex.chat_ui.extensions.toShortString
import com.zennorex.chat_ui.model.MatchState
import com.zennorex.core_ui.model.ProfilePictureState

/**
 * Holds no state of its own: everything shown comes from state, and every action goes out through
 * a callback.
 */
@Composable
fun MatchListView(
    state: MatchListUiState,
    onArrowBackPressed: () -> Unit,
    fetchMatches: () -> Unit,
    navigateToMatch: (MatchState) -> Unit,
) {
    // Keyed on Unit, the fetch runs when the view enters composition, not on each recomposition;
    // leaving the screen and coming back starts it again.
    LaunchedEffect(Unit) {
        fetchMatches()
    }
    Column(Modifier.fillMaxSize()) {
        CenterAppBar(onArrowBackPressed = onArrowBackPressed) {
            Text(stringResource(R.string.messages), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The branches are tested in order, so loading takes precedence over an error, and the
            // empty notice appears only after loading has ended without an error.
            when {
                state.isLoading -> CircularProgressIndicator()
                state.error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.error))
                    // Retry calls the same fetch, which sets isLoading again, so the spinner
                    // returns until the result arrives.
                    TextButton(onClick = fetchMatches) { Text(stringResource(R.string.retry)) }
                }
                state.matches.isEmpty() -> Text(stringResource(R.string.no_matches))
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keying rows by match id keeps each row tied to its match while the list is
                    // rebuilt as pictures arrive.
                    items(state.matches, key = { it.match.id }) { matchState ->
                        MatchRow(matchState, onClick = { navigateToMatch(matchState) })
                    }
                }
            }
        }
    }
}

/**
 * One match: picture, name and a line with the date of the match; the whole row responds to taps.
 */
@Composable
private fun MatchRow(matchState: MatchState, onClick: () -> Unit) {
    val profile = matchState.match.profile
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MatchPicture(matchState.pictureState, Modifier.size(56.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(profile.name, fontWeight = FontWeight.SemiBold)
            Text(
                stringResource(R.string.you_matched_with_on, profile.name, matchState.match.date.toShortString()),
                color = Color.Gray,
            )
        }
    }
}

/** The other user's picture in a circle; a grey circle while it loads or when there is none. */
@Composable
fun MatchPicture(pictureState: ProfilePictureState, modifier: Modifier = Modifier) {
    // The clip and the grey background are applied before any image, so an unloaded picture shows
    // as a grey circle and a loaded one is cut to the circle.
    val circle = modifier
        .clip(CircleShape)
        .background(Color.LightGray)
    // Loading and Empty both fall through to the plain circle; only Remote carries a uri to load.
    if (pictureState is ProfilePictureState.Remote) {
        // Crop fills the circle without distortion and cuts off whatever falls outside it.
        AsyncImage(model = pictureState.uri, contentDescription = null, contentScale = ContentScale.Crop, modifier = circle)
    } else {
        Box(circle)
    }
}
