package com.zennorex.picture_data.repository

import android.content.Context
import android.net.Uri
import com.zennorex.core_firebase.AuthApi
import com.zennorex.picture_domain.repository.PictureRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * Keeps each user's pictures as files of the app, one folder per user; a picture's name is its file's name.
 */
class PictureRepositoryImpl(private val context: Context) : PictureRepository {

    private fun folder(userId: String) = File(context.filesDir, "pictures/$userId")

    /** Copies the picture at the given uri (content: or file:) into the signed-in user's folder. */
    override suspend fun addPicture(localPicture: String): String = withContext(Dispatchers.IO) {
        val name = UUID.randomUUID().toString()
        val folder = folder(AuthApi.getUserId()!!).apply { mkdirs() }
        val input = context.contentResolver.openInputStream(Uri.parse(localPicture))
            ?: throw FileNotFoundException(localPicture)
        input.use { File(folder, name).outputStream().use { output -> it.copyTo(output) } }
        name
    }

    override suspend fun addPictures(localPictures: List<String>): List<String> = localPictures.map { addPicture(it) }

    override suspend fun deletePictures(pictureNames: List<String>) = withContext(Dispatchers.IO) {
        val folder = folder(AuthApi.getUserId()!!)
        pictureNames.forEach { File(folder, it).delete() }
    }

    override suspend fun getPicture(userId: String, pictureName: String): String {
        val file = File(folder(userId), pictureName)
        if (!file.isFile) throw FileNotFoundException("No picture $pictureName of $userId")
        return Uri.fromFile(file).toString()
    }
}
