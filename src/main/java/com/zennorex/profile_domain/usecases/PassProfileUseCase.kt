/*
 * Marks a profile as passed, turning any exception from the repository into a failed Result.
 */
package com.zennorex.profile_domain.usecases

import com.zennorex.profile_domain.repository.ProfileRepository

class PassProfileUseCase(private val profileRepository: ProfileRepository) {
    suspend operator fun invoke(profileId: String): Result<Unit> = runCatching { profileRepository.passProfile(profileId) }
}
