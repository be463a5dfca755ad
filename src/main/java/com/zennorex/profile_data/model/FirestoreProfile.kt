package com.zennorex.profile_data.model

/**
 * A document of the "users" collection, keyed by the user's id. The birth date is kept as ISO text
 * (2000-01-31); liked holds the ids of the profiles this user liked.
 */
data class FirestoreProfile(
    var id: String = "",
    var name: String = "",
    var birthDate: String = "",
    var bio: String = "",
    var genderIndex: Int = 0,
    var orientationIndex: Int = 0,
    var pictureNames: List<String> = emptyList(),
    var liked: List<String> = emptyList(),
)
