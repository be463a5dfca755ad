/*
 * Fetches one picture string for a user through the repository and turns any thrown exception into
 * a failed Result, so callers never see the throw.
 */
package com.zennorex.picture_domain.usecases

import com.zennorex.picture_domain.repository.PictureRepository

class GetPictureUseCase(private val pictureRepository: PictureRepository) {
    suspend operator fun invoke(userId: String, pictureName: String): Result<String> =
        runCatching {
            pictureRepository.getPicture(userId, pictureName)
        }

}
