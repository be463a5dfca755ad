/*
 * Likes a profile; the Result holds the new match id, null, or the failure.
 */
package com.zennorex.profile_domain.usecases

import com.zennorex.profile_domain.repository.ProfileRepository

class LikeProfileUseCase(private val profileRepository: ProfileRepository) {
    suspend operator fun invoke(profileId: String): Result<String?> = runCatching { profileRepository.likeProfile(profileId) }
}
