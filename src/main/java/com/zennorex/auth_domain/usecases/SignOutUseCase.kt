/*
 * Signs out through the repository; unlike the other auth use cases it does not wrap the call in a
 * Result, so an exception reaches the caller.
 */
package com.zennorex.auth_domain.usecases

import com.zennorex.auth_domain.repository.AuthRepository

class SignOutUseCase(private val authRepository: AuthRepository) {
    operator fun invoke() = authRepository.signOut()
}
