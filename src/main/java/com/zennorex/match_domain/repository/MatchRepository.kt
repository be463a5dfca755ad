package com.zennorex.match_domain.repository

import com.zennorex.match_domain.model.Match

interface MatchRepository {
    /** The signed-in user's matches. */
    suspend fun getMatches(): List<Match>
}
