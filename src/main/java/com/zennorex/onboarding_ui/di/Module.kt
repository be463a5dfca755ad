/*
 * Registers the onboarding screens' view models with Koin; each get() resolves one constructor
 * argument by type from Koin's other modules.
 */
package com.zennorex.onboarding_ui.di

import com.zennorex.onboarding_ui.create_profile.CreateProfileViewModel
import com.zennorex.onboarding_ui.login.LoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val onboardingFeatureModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { CreateProfileViewModel(get(), get()) }
}
