/*
 * Suspending contract for adding, deleting and fetching pictures, with plain strings in and out
 * rather than the Picture model types.
 */
package com.zennorex.picture_domain.repository

interface PictureRepository {

    suspend fun addPicture(localPicture: String): String

    suspend fun addPictures(localPictures: List<String>): List<String>

    suspend fun deletePictures(pictureNames: List<String>)

    suspend fun getPicture(userId: String, pictureName: String): String

}
