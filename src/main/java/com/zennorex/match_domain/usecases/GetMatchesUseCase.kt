package com.zennorex.match_domain.usecases

import com.zennorex.match_domain.model.Match
import com.zennorex.match_domain.repository.MatchRepository

class GetMatchesUseCase(private val matchRepository: MatchRepository) {
    suspend operator fun invoke(): Result<List<Match>> = runCatching { matchRepository.getMatches() }
}
