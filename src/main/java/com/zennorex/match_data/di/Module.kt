package com.zennorex.match_data.di

import com.zennorex.match_data.repository.MatchRepositoryImpl
import com.zennorex.match_domain.repository.MatchRepository
import org.koin.dsl.module

val dataMatchModule = module {
    single<MatchRepository> { MatchRepositoryImpl(get()) }
}
