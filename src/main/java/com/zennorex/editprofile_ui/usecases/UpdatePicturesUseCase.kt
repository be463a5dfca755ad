/*
 * Reconciles a profile's pictures with an edited list: remote pictures keep their filenames, local
 * ones are uploaded, the profile is updated with the resulting names in list order, and stored
 * names the list dropped are deleted. Everything runs inside runCatching, so any thrown exception
 * becomes a failed Result.
 */
package com.zennorex.editprofile_ui.usecases

import com.zennorex.picture_domain.model.LocalPicture
import com.zennorex.picture_domain.model.Picture
import com.zennorex.picture_domain.model.RemotePicture
import com.zennorex.picture_domain.repository.PictureRepository
import com.zennorex.profile_domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class UpdatePicturesUseCase(
    private val profileRepository: ProfileRepository,
    private val pictureRepository: PictureRepository
) {
    suspend operator fun invoke(pictures: List<Picture>): Result<List<String>> =
        runCatching {
            val currentProfile = profileRepository.getProfile()
            val remotePictureNames = pictures.mapNotNull {
                when (it) {
                    is RemotePicture -> it.filename
                    else -> null
                }
            }
            // Stored names that no kept remote picture references; for example, stored [a, b, c]
            // with remote a and c kept gives [b].
            val picturesToDelete = currentProfile.pictureNames.filterNot { it in remotePictureNames }

            // Deletion starts only once the upload and the profile update have succeeded, so a failed
            // upload leaves the profile's pictures in place; coroutineScope rethrows, so runCatching
            // returns a failure.
            coroutineScope {
                // Delete unused remote pictures
                val pictureDeletionResult =
                    async(start = CoroutineStart.LAZY) {
                        // With nothing to delete, the repository is not called at all.
                        if (picturesToDelete.isNotEmpty()) {
                            pictureRepository.deletePictures(picturesToDelete)
                        }
                    }

                // Upload local pictures and update remote profile with the list of pictures names
                val pictureUploadResult =
                    async {
                        val pictureNames =
                            pictures.map {
                                // Pictures resolve concurrently, awaitAll returns names in input
                                // order, and one failed upload fails the whole upload step.
                                async {
                                    when (it) {
                                        is RemotePicture -> it.filename
                                        is LocalPicture -> pictureRepository.addPicture(it.uri)
                                    }
                                }
                            }.awaitAll()
                        profileRepository.updatePictures(pictureNames)
                        pictureNames
                    }
                // The lazy deletion starts only at this await, after the profile update; a
                // deletion failure still fails the Result although the profile already changed.
                pictureUploadResult.await().also { pictureDeletionResult.await() }
            }
        }
}
