package com.zennorex.message_data.di

import com.zennorex.message_data.repository.MessageRepositoryImpl
import com.zennorex.message_data.source.MessageFirebaseDataSource
import com.zennorex.message_domain.repository.MessageRepository
import org.koin.dsl.module

val dataMessageModule = module {
    single { MessageFirebaseDataSource() }
    single<MessageRepository> { MessageRepositoryImpl(get()) }
}
