/*
 * Loads the profiles offered to the signed-in user, wrapping the list or any thrown exception in a
 * Result.
 */
package com.zennorex.profile_domain.usecases

import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.repository.ProfileRepository

class GetProfilesUseCase(private val profileRepository: ProfileRepository) {
    suspend operator fun invoke(): Result<List<Profile>> = runCatching { profileRepository.getProfiles() }
}
