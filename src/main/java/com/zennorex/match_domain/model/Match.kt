package com.zennorex.match_domain.model

import com.zennorex.profile_domain.model.Profile
import java.time.LocalDate

/**
 * A match of the signed-in user with the user of [profile], made on [date].
 */
data class Match(val id: String, val profile: Profile, val date: LocalDate)
