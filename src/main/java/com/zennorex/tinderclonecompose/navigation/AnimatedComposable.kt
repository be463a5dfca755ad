package com.zennorex.tinderclonecompose.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * How a destination comes in and goes: SLIDE pushes it in from the end and back out, HOME (a screen that starts a
 * back stack) fades.
 */
enum class AnimationType { SLIDE, HOME }

fun NavGraphBuilder.animatedComposable(
    route: String,
    animationType: AnimationType = AnimationType.SLIDE,
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
) {
    when (animationType) {
        AnimationType.SLIDE -> composable(
            route,
            enterTransition = { slideIntoContainer(SlideDirection.Start) },
            exitTransition = { fadeOut() },
            popEnterTransition = { fadeIn() },
            popExitTransition = { slideOutOfContainer(SlideDirection.End) },
            content = content,
        )
        AnimationType.HOME -> composable(
            route,
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() },
            content = content,
        )
    }
}
