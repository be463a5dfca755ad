/*
 * Registers with Koin a new UpdatePicturesUseCase on each request and the EditProfileViewModel,
 * resolving every dependency by type.
 */
package com.zennorex.editprofile_ui.di

import com.zennorex.editprofile_ui.EditProfileViewModel
import com.zennorex.editprofile_ui.usecases.UpdatePicturesUseCase
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val editProfileFeatureModule = module {
    factory { UpdatePicturesUseCase(get(), get()) }
    viewModel { EditProfileViewModel(get(), get(), get(), get(), get()) }
}
