package com.zennorex.match_data.repository

import com.zennorex.core_firebase.AuthApi
import com.zennorex.core_firebase.MatchApi
import com.zennorex.match_domain.model.Match
import com.zennorex.match_domain.repository.MatchRepository
import com.zennorex.profile_domain.repository.ProfileRepository
import java.time.ZoneId

class MatchRepositoryImpl(private val profileRepository: ProfileRepository) : MatchRepository {

    override suspend fun getMatches(): List<Match> {
        val userId = AuthApi.getUserId()!!
        return MatchApi.getMatches().sortedByDescending { it.timestamp }.map { match ->
            Match(
                id = match.id,
                profile = profileRepository.getProfile(match.usersMatched.first { it != userId }),
                date = match.timestamp!!.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
            )
        }
    }
}
