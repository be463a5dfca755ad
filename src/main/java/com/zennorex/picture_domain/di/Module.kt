/*
 * Registers the picture use case with Koin as a factory, so each injection gets a new instance.
 */
package com.zennorex.picture_domain.di

import com.zennorex.picture_domain.usecases.GetPictureUseCase
import org.koin.dsl.module

val domainPictureModule = module {
    factory { GetPictureUseCase(get()) }
}
