/*
 * In-memory ProfileRepository with one editable own profile and 24 fixed others; passing or liking
 * hides a profile from getProfiles until this instance is gone.
 */
package com.zennorex.profile_data.repository

import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.repository.ProfileRepository
import java.time.LocalDate

/**
 * Made-up profiles kept in memory, each with one of the man_N / woman_N drawables of picture_data as its picture;
 * the made-up users never like back.
 */
class FakeProfileRepositoryImpl : ProfileRepository {

    private var profile = Profile("me", "Me", LocalDate.of(1995, 1, 1), "", 0, 1)
    /**
     * Example: n = 3 gives man_3, "Man 3", born 1983-03-03, gender 0, interest 1, and woman_3 with
     * gender and interest reversed.
     */
    private val profiles = (1..12).flatMap { n ->
        listOf("man" to 0, "woman" to 1).map { (kind, gender) ->
            Profile("${kind}_$n", "${kind.replaceFirstChar { it.uppercase() }} $n", LocalDate.of(1980 + n, n, n), "", gender, 1 - gender, listOf("${kind}_$n"))
        }
    }
    private val seen = mutableSetOf<String>()

    override suspend fun getProfile(): Profile = profile

    /**
     * Throws NoSuchElementException for an unknown id.
     */
    override suspend fun getProfile(profileId: String): Profile = profiles.first { it.id == profileId }

    override suspend fun getProfiles(): List<Profile> = profiles.filterNot { it.id in seen }

    override suspend fun updateProfile(profile: Profile) {
        // Keeps the current id and pictures, so only updatePictures changes the picture list.
        this.profile = profile.copy(id = this.profile.id, pictureNames = this.profile.pictureNames)
    }

    override suspend fun updatePictures(pictureNames: List<String>) {
        profile = profile.copy(pictureNames = pictureNames)
    }

    override suspend fun passProfile(profileId: String) {
        seen += profileId
    }

    override suspend fun likeProfile(profileId: String): String? {
        // Liking hides the profile like a pass, and null means no match.
        seen += profileId
        return null
    }
}
