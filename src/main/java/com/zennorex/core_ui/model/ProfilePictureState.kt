package com.zennorex.core_ui.model

/**
 * A profile picture as a screen shows it: still loading, loaded from its uri, or none to show.
 */
sealed class ProfilePictureState {

    data object Loading : ProfilePictureState()

    data class Remote(val uri: String) : ProfilePictureState()

    data object Empty : ProfilePictureState()
}

/**
 * A picture fetched as its uri: Remote when it was had, else Empty.
 */
fun Result<String>.toPictureState(): ProfilePictureState =
    fold(onSuccess = { ProfilePictureState.Remote(it) }, onFailure = { ProfilePictureState.Empty })
