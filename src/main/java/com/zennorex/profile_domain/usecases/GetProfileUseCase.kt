/*
 * Loads the signed-in user's profile, returning any thrown exception as a failed Result instead.
 */
package com.zennorex.profile_domain.usecases

import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.repository.ProfileRepository

class GetProfileUseCase(private val profileRepository: ProfileRepository) {
    suspend operator fun invoke(): Result<Profile> = runCatching { profileRepository.getProfile() }
}
