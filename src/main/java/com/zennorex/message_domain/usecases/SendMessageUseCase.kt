package com.zennorex.message_domain.usecases

import com.zennorex.message_domain.repository.MessageRepository

class SendMessageUseCase(private val messageRepository: MessageRepository) {
    suspend operator fun invoke(matchId: String, text: String): Result<Unit> =
        runCatching { messageRepository.sendMessage(matchId, text) }
}
