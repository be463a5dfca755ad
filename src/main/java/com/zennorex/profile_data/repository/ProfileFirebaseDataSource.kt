/*
 * Reads and writes user documents in the Firestore users collection and adds a matches document
 * when two users have liked each other; each Firestore call suspends on getTaskResult until its
 * task is done.
 */
package com.zennorex.profile_data.repository

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.zennorex.core_firebase.AuthApi
import com.zennorex.core_firebase.extensions.getTaskResult
import com.zennorex.core_firebase.model.FirestoreMatch
import com.zennorex.profile_data.model.FirestoreProfile
import com.zennorex.profile_domain.model.Profile
import java.util.Date

class ProfileFirebaseDataSource {

    /**
     * A getter, so the collection reference is looked up on each use rather than stored.
     */
    private val users get() = FirebaseFirestore.getInstance().collection(USERS)

    /** Throws when nobody is signed in. */
    fun getUserId(): String = AuthApi.getUserId()!!

    /**
     * toObject gives null for a missing document, turned here into NoSuchElementException.
     */
    suspend fun getProfile(userId: String): FirestoreProfile =
        users.document(userId).get().getTaskResult().toObject(FirestoreProfile::class.java)
            ?: throw NoSuchElementException("No profile for $userId")

    /**
     * Returns every user, the signed-in one included.
     */
    suspend fun getProfiles(): List<FirestoreProfile> =
        users.get().getTaskResult().toObjects(FirestoreProfile::class.java)

    /** Writes the profile's own fields; a new user's document is made first, so pictures and likes stay. */
    suspend fun updateProfile(profile: Profile) {
        val document = users.document(profile.id)
        // Firestore update fails on a missing document, hence the default FirestoreProfile set
        // beforehand.
        if (!document.get().getTaskResult().exists()) {
            document.set(FirestoreProfile(id = profile.id)).getTaskResult()
        }
        // birthDate goes out as ISO text, which toProfile parses back with LocalDate.parse.
        document.update(
            mapOf(
                "name" to profile.name,
                "birthDate" to profile.birthDate.toString(),
                "bio" to profile.bio,
                "genderIndex" to profile.genderIndex,
                "orientationIndex" to profile.orientationIndex,
            )
        ).getTaskResult()
    }

    suspend fun updatePictures(userId: String, pictureNames: List<String>) {
        users.document(userId).update("pictureNames", pictureNames).getTaskResult()
    }

    /** Records the like; when the other user already liked back, a match of the two is made and its id returned. */
    suspend fun likeProfile(userId: String, profileId: String): String? {
        // arrayUnion adds the id only if absent, so repeated likes keep one entry.
        users.document(userId).update("liked", FieldValue.arrayUnion(profileId)).getTaskResult()
        if (userId !in getProfile(profileId).liked) return null
        // document() with no path picks a new random id, also stored as the match's own id.
        val document = FirebaseFirestore.getInstance().collection(MATCHES).document()
        document.set(FirestoreMatch(document.id, listOf(userId, profileId), Date())).getTaskResult()
        return document.id
    }

    private companion object {
        const val USERS = "users"
        const val MATCHES = "matches"
    }
}
