/*
 * Runs the repository's sign-up; a SignUpException for an existing account, like any other
 * exception, comes back as a failed Result.
 */
package com.zennorex.auth_domain.usecases

import com.zennorex.auth_domain.model.Account
import com.zennorex.auth_domain.repository.AuthRepository

class SignUpUseCase(private val authRepository: AuthRepository) {
    suspend operator fun invoke(account: Account): Result<Unit> = runCatching { authRepository.signUp(account) }
}
