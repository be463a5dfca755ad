/*
 * Saves the signed-in user's profile; an exception from the repository comes back as a failed
 * Result, not thrown.
 */
package com.zennorex.profile_domain.usecases

import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.repository.ProfileRepository

class UpdateProfileUseCase(private val profileRepository: ProfileRepository) {
    suspend operator fun invoke(profile: Profile): Result<Unit> = runCatching { profileRepository.updateProfile(profile) }
}
