package com.zennorex.message_domain.repository

import com.zennorex.message_domain.model.Message
import kotlinx.coroutines.flow.Flow

interface MessageRepository {

    /** The match's messages in the order they were sent, emitted anew on every new message. */
    fun getMessages(matchId: String): Flow<List<Message>>

    suspend fun sendMessage(matchId: String, text: String)
}
