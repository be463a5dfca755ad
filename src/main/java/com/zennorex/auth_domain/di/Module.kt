/*
 * Registers the four authentication use cases with Koin, each given the AuthRepository that get()
 * resolves from the container, so some module must bind one.
 */
package com.zennorex.auth_domain.di

import com.zennorex.auth_domain.usecases.IsUserSignedInUseCase
import com.zennorex.auth_domain.usecases.SignInUseCase
import com.zennorex.auth_domain.usecases.SignOutUseCase
import com.zennorex.auth_domain.usecases.SignUpUseCase
import org.koin.dsl.module

val domainAuthModule = module {
    // factory builds a new use case on every injection instead of sharing one.
    factory {
        IsUserSignedInUseCase(authRepository = get())
    }
    factory {
        SignInUseCase(authRepository = get())
    }
    factory {
        SignOutUseCase(authRepository = get())
    }
    factory {
        SignUpUseCase(authRepository = get())
    }
}
