/*
 * Builds the app's top-level navigation graph as a composable lambda, starting at the splash route
 * and wiring each screen's callbacks to navController calls. Splash, login and signup take
 * themselves off the back stack when moving on, so pressing back from home does not return to
 * them. One ChatViewModel is obtained outside the NavHost and shared: the match list writes the
 * chosen match into it before navigating, and the chat screen reads from that same instance.
 */
package com.zennorex.tinderclonecompose.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.zennorex.chat_ui.chat.ChatScreen
import com.zennorex.chat_ui.chat.ChatViewModel
import com.zennorex.chat_ui.match_list.MatchListScreen
import com.zennorex.editprofile_ui.EditProfileScreen
import com.zennorex.home_ui.HomeScreen
import com.zennorex.onboarding_ui.create_profile.CreateProfileScreen
import com.zennorex.onboarding_ui.login.LoginScreen
import com.zennorex.onboarding_ui.splash.SplashScreen
import org.koin.androidx.compose.koinViewModel

/**
 * The controller and chat view model are created here, outside the NavHost, so they live as long
 * as this composable rather than one destination; the chat route relies on that shared instance.
 */
val mainContentNavHost: @Composable () -> Unit = {
    val navController = rememberNavController()
    val chatViewModel: ChatViewModel = koinViewModel()

    NavHost(
        navController = navController,
        startDestination = "splash",
    ) {
        animatedComposable("splash") {
            SplashScreen(
                onNavigateToSignup = {
                    navController.navigate("signup") {
                        // Inclusive popUpTo removes splash itself, so back from the next screen
                        // leaves the graph instead of reopening splash; the same holds for the two
                        // callbacks below.
                        popUpTo("splash") { inclusive = true }
                    }
                },
                onNavigateToLogin = {
                    navController.navigate("login") {
                        popUpTo("splash") { inclusive = true }
                    }
                },
                onNavigateToHome = {
                    navController.navigate("home") {
                        popUpTo("splash") { inclusive = true }
                    }
                }
            )
        }
        animatedComposable(
            "login",
            animationType = AnimationType.HOME
        ) {
            LoginScreen(
                onNavigateToSignup = {
                    navController.navigate("signup")
                },
                onNavigateToHome = {
                    navController.navigate("home") {
                        popUpTo("login") { inclusive = true }
                    }
                }
            )
        }
        animatedComposable("signup") {
            CreateProfileScreen(
                onNavigateToHome = {
                    navController.navigate("home") {
                        popUpTo("signup") { inclusive = true }
                    }
                }
            )
        }
        animatedComposable(
            route = "home",
            animationType = AnimationType.HOME,
        ) {
            HomeScreen(
                navigateToEditProfile = {
                    navController.navigate("edit_profile")
                },
                onNavigateToMatchList = {
                    navController.navigate("match_list")
                }
            )
        }
        animatedComposable("edit_profile") {
            EditProfileScreen(
                onSignedOut = {
                    navController.navigate("login") {
                        // Popping up to home inclusive clears both home and edit_profile, leaving
                        // login alone on the stack after sign-out.
                        popUpTo("home") { inclusive = true }
                    }
                },
                onProfileEdited = {
                    navController.popBackStack()
                }
            )
        }
        animatedComposable("match_list") {
            MatchListScreen(
                onArrowBackPressed = { navController.popBackStack() },
                navigateToMatch = {
                    chatViewModel.setMatchState(it)
                    navController.navigate("chat")
                }
            )
        }
        animatedComposable("chat") {
            ChatScreen(
                onNavigateToBack = { navController.popBackStack() },
                viewModel = chatViewModel,
            )
        }

    }
}
