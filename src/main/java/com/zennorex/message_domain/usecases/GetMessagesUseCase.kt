package com.zennorex.message_domain.usecases

import com.zennorex.message_domain.model.Message
import com.zennorex.message_domain.repository.MessageRepository
import kotlinx.coroutines.flow.Flow

class GetMessagesUseCase(private val messageRepository: MessageRepository) {
    operator fun invoke(matchId: String): Flow<List<Message>> = messageRepository.getMessages(matchId)
}
