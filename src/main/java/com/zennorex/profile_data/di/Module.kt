/*
 * Two Koin modules bind ProfileRepository: one builds a single shared instance from a data source
 * and other injected dependencies, and the other binds a fake implementation instead.
 */
package com.zennorex.profile_data.di

import android.content.Context
import com.zennorex.profile_data.repository.FakeProfileRepositoryImpl
import com.zennorex.profile_data.repository.ProfileFirebaseDataSource
import com.zennorex.profile_data.repository.ProfileRepositoryImpl
import com.zennorex.profile_data.repository.getDataStore
import com.zennorex.profile_domain.repository.ProfileRepository
import org.koin.dsl.module

val profileDataModule = module {

    single<ProfileRepository> {
        ProfileRepositoryImpl(get<ProfileFirebaseDataSource>(), get())
    }

    single{ ProfileFirebaseDataSource() }

    // Needs a Context already registered in Koin, and singles are built when first requested, so
    // the order of declarations here does not matter.
    single{ getDataStore(context = get<Context>()) }
}

val fakeProfileDatModule = module {
    single<ProfileRepository> {
        FakeProfileRepositoryImpl()
    }
}
