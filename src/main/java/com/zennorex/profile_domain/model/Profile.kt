package com.zennorex.profile_domain.model

import java.time.LocalDate
import java.time.Period

/**
 * A user's profile. The gender and orientation are indexes into the genders and interests arrays.
 */
data class Profile(
    val id: String,
    val name: String,
    val birthDate: LocalDate,
    val bio: String,
    val genderIndex: Int,
    val orientationIndex: Int,
    val pictureNames: List<String> = emptyList(),
) {
    val age: Int
        get() = Period.between(birthDate, LocalDate.now()).years
}
