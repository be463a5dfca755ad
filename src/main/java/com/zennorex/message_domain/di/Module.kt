/*
 * Registers the message use cases as Koin factories, so each injection gets a new instance.
 */
package com.zennorex.message_domain.di

import com.zennorex.message_domain.usecases.GetMessagesUseCase
import com.zennorex.message_domain.usecases.SendMessageUseCase
import org.koin.dsl.module

val domainMessageModule = module {
    factory { GetMessagesUseCase(get()) }
    factory { SendMessageUseCase(get()) }
}
