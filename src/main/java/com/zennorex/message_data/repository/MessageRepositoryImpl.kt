package com.zennorex.message_data.repository

import com.zennorex.message_data.source.MessageFirebaseDataSource
import com.zennorex.message_domain.model.Message
import com.zennorex.message_domain.repository.MessageRepository
import kotlinx.coroutines.flow.Flow

class MessageRepositoryImpl(private val dataSource: MessageFirebaseDataSource) : MessageRepository {

    override fun getMessages(matchId: String): Flow<List<Message>> = dataSource.getMessages(matchId)

    override suspend fun sendMessage(matchId: String, text: String) = dataSource.sendMessage(matchId, text)
}
