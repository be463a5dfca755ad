/*
 * Reads and writes a match's messages in Firestore, in the messages collection under the match's
 * document in matches. getMessages wraps a snapshot listener in a Flow that stays live for as long
 * as it is collected. sendMessage adds one document stamped with the signed-in user's id and the
 * device's current time.
 */
package com.zennorex.core_firebase

import com.zennorex.core_firebase.extensions.getTaskResult
import com.zennorex.core_firebase.model.FirestoreMessage
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.Date

object MessageApi {

    private const val MATCHES = "matches"
    private const val MESSAGES = "messages"

    /**
     * Builds a fresh reference on each call; both functions go through this one path.
     */
    private fun messages(matchId: String) =
        FirebaseFirestore.getInstance().collection(MATCHES).document(matchId).collection(MESSAGES)

    /**
     * Emits the match's messages, oldest first, and again on every new message until collection stops.
     */
    fun getMessages(matchId: String): Flow<List<FirestoreMessage>> = callbackFlow {
        // Messages are ordered by the timestamp field, which sendMessage fills with a Date. Each
        // snapshot delivers the whole ordered list, not only the changes.
        val registration = messages(matchId).orderBy("timestamp").addSnapshotListener { snapshot, error ->
            if (error != null) {
                // A listener error closes the flow with that error, which the collector receives
                // as an exception.
                close(error)
            } else if (snapshot != null) {
                // trySend is used because the listener callback cannot suspend.
                trySend(snapshot.toObjects(FirestoreMessage::class.java))
            }
        }
        // awaitClose keeps the flow open until the collector cancels it, then removes the listener
        // so Firestore stops delivering snapshots.
        awaitClose { registration.remove() }
    }

    suspend fun sendMessage(matchId: String, text: String) {
        // A user must be signed in: a null id throws before anything is written. getTaskResult
        // suspends until Firestore finishes the write and throws if the write failed.
        messages(matchId).add(FirestoreMessage(text, AuthApi.getUserId()!!, Date())).getTaskResult()
    }
}
