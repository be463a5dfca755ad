/*
 * Registers five profile use cases with Koin, each built around a ProfileRepository that another
 * loaded module must bind, or resolving any of them fails.
 */
package com.zennorex.profile_domain.di

import com.zennorex.profile_domain.repository.ProfileRepository
import com.zennorex.profile_domain.usecases.GetProfileUseCase
import com.zennorex.profile_domain.usecases.GetProfilesUseCase
import com.zennorex.profile_domain.usecases.LikeProfileUseCase
import com.zennorex.profile_domain.usecases.PassProfileUseCase
import com.zennorex.profile_domain.usecases.UpdateProfileUseCase
import org.koin.dsl.module

val domainProfileModule = module {
    // Factory definitions create a new use case on every injection.
    factory { GetProfilesUseCase(get<ProfileRepository>()) }
    factory { GetProfileUseCase(get<ProfileRepository>()) }
    factory { PassProfileUseCase(get<ProfileRepository>()) }
    factory { UpdateProfileUseCase(get<ProfileRepository>()) }
    factory { LikeProfileUseCase(get<ProfileRepository>()) }
}
