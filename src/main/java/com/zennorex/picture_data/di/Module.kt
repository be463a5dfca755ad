/*
 * Koin module that binds PictureRepository to a single PictureRepositoryImpl made with the Android
 * context given to Koin.
 */
package com.zennorex.picture_data.di

import com.zennorex.picture_data.repository.PictureRepositoryImpl
import com.zennorex.picture_domain.repository.PictureRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataPictureModule = module {
    single<PictureRepository> { PictureRepositoryImpl(androidContext()) }
}
