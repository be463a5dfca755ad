/*
 * Registers factories for the chat and match-list view models with Koin, so Compose screens can
 * obtain them by injection.
 */
package com.zennorex.chat_ui.di

import com.zennorex.chat_ui.chat.ChatViewModel
import com.zennorex.chat_ui.match_list.MatchListViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val chatFeatureModule: Module = module {
    viewModel {
        // Each get() resolves one constructor argument by type from the loaded modules; creation
        // fails if a type has no binding.
        ChatViewModel(
            get(),
            get(),
            get(),
        )
    }
    viewModel {
        MatchListViewModel(
            get(),
            get(),
        )
    }
}
