/*
 * Implements ProfileRepository with ProfileFirebaseDataSource for profiles and likes and a
 * Preferences DataStore for passes. All calls but getProfile(profileId) first take the signed-in
 * user's id, so they throw when nobody is signed in.
 */
package com.zennorex.profile_data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.zennorex.profile_data.model.FirestoreProfile
import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.repository.ProfileRepository
import kotlinx.coroutines.flow.first
import java.time.LocalDate

/**
 * Profiles and likes are kept in Firestore; the profiles a user passed are kept on this device.
 */
class ProfileRepositoryImpl(
    private val dataSource: ProfileFirebaseDataSource,
    private val dataStore: DataStore<Preferences>,
) : ProfileRepository {

    /**
     * One key per user, so passes of different accounts on this device stay apart.
     */
    private fun passedKey(userId: String) = stringSetPreferencesKey("passed_profiles_$userId")

    override suspend fun getProfile(): Profile = getProfile(dataSource.getUserId())

    override suspend fun getProfile(profileId: String): Profile = dataSource.getProfile(profileId).toProfile()

    override suspend fun getProfiles(): List<Profile> {
        val userId = dataSource.getUserId()
        // first() reads the current preferences once; an unset key gives an empty set.
        val passed = dataStore.data.first()[passedKey(userId)].orEmpty()
        val user = dataSource.getProfile(userId)
        // Example: a man (0) into women (1) is offered a woman (1) into Everyone (2), but not a
        // woman into women.
        return dataSource.getProfiles()
            .filter { it.id != userId && it.id !in passed && it.id !in user.liked }
            .filter { user.orientationIndex.fits(it.genderIndex) && it.orientationIndex.fits(user.genderIndex) }
            .map { it.toProfile() }
    }

    /** An interest (Men, Women, Everyone) fits a gender (Man, Woman) of the same index; Everyone fits either. */
    private fun Int.fits(genderIndex: Int) = this == EVERYONE || this == genderIndex

    override suspend fun updateProfile(profile: Profile) {
        // The id is always replaced by the signed-in user's, whatever the caller set.
        dataSource.updateProfile(profile.copy(id = dataSource.getUserId()))
    }

    override suspend fun updatePictures(pictureNames: List<String>) {
        dataSource.updatePictures(dataSource.getUserId(), pictureNames)
    }

    override suspend fun passProfile(profileId: String) {
        val key = passedKey(dataSource.getUserId())
        // Set union, so passing the same profile twice stores it once.
        dataStore.edit { it[key] = it[key].orEmpty() + profileId }
    }

    override suspend fun likeProfile(profileId: String): String? = dataSource.likeProfile(dataSource.getUserId(), profileId)

    /**
     * LocalDate.parse needs the ISO text written by updateProfile and throws on any other form.
     */
    private fun FirestoreProfile.toProfile() =
        Profile(id, name, LocalDate.parse(birthDate), bio, genderIndex, orientationIndex, pictureNames)

    private companion object {
        const val EVERYONE = 2
    }
}
