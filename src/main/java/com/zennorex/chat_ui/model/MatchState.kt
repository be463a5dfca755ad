/*
 * Pairs a match with the loading state of its profile picture.
 */
package com.zennorex.chat_ui.model

import com.zennorex.core_ui.model.ProfilePictureState
import com.zennorex.match_domain.model.Match

data class MatchState(val match: Match, val pictureState: ProfilePictureState) {
}
