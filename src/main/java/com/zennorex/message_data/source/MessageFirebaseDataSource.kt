/*
 * Maps each list of Firestore messages emitted for a match into domain Messages, marking which
 * ones the signed-in user sent; sending passes straight through to MessageApi.
 */
package com.zennorex.message_data.source

import com.zennorex.core_firebase.AuthApi
import com.zennorex.core_firebase.MessageApi
import com.zennorex.message_domain.model.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class MessageFirebaseDataSource {

    fun getMessages(matchId: String): Flow<List<Message>> =
        MessageApi.getMessages(matchId).map {
            it.map { firestoreMessage ->
                Message(
                    firestoreMessage.message,
                    firestoreMessage.senderId == AuthApi.getUserId()!!
                )
            }
        }


    suspend fun sendMessage(matchId: String, text: String) {
        MessageApi.sendMessage(matchId, text)
    }

}
