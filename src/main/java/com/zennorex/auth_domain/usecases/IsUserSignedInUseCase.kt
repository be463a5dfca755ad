/*
 * Reports whether the repository returns a user id; if the repository throws, the caller gets a
 * failed Result rather than false.
 */
package com.zennorex.auth_domain.usecases

import com.zennorex.auth_domain.repository.AuthRepository

class IsUserSignedInUseCase(private val authRepository: AuthRepository) {
    operator fun invoke(): Result<Boolean> = runCatching { authRepository.getUserId() != null }
}
