package com.zennorex.profile_domain.repository

import com.zennorex.profile_domain.model.Profile

interface ProfileRepository {

    /** The signed-in user's profile. */
    suspend fun getProfile(): Profile

    suspend fun getProfile(profileId: String): Profile

    /** The other users' profiles that the signed-in user has neither passed nor liked. */
    suspend fun getProfiles(): List<Profile>

    /** Saves the signed-in user's profile, its pictures aside. */
    suspend fun updateProfile(profile: Profile)

    suspend fun updatePictures(pictureNames: List<String>)

    suspend fun passProfile(profileId: String)

    /** Returns the id of the match the like made, or null when the other user has not liked back yet. */
    suspend fun likeProfile(profileId: String): String?
}
