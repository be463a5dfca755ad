package com.zennorex.match_domain.di

import com.zennorex.match_domain.usecases.GetMatchesUseCase
import org.koin.dsl.module

val domainMatchModule = module {
    factory { GetMatchesUseCase(get()) }
}
