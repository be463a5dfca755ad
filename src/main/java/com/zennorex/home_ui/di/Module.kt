/*
 * Registers HomeViewModel with Koin, resolving its five use cases by type.
 */
package com.zennorex.home_ui.di

import com.zennorex.home_ui.HomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeFeatureModule = module {
    viewModel { HomeViewModel(get(), get(), get(), get(), get()) }
}
