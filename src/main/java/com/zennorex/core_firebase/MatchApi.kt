/*
 * Reads documents from the Firestore "matches" collection and maps them to FirestoreMatch, either
 * every match whose usersMatched array holds the signed-in user's id or a single match by document
 * id.
 */
package com.zennorex.core_firebase

import com.zennorex.core_firebase.extensions.getTaskResult
import com.zennorex.core_firebase.model.FirestoreMatch
import com.google.firebase.firestore.FirebaseFirestore

object MatchApi {

    private const val MATCHES = "matches"

    suspend fun getMatches(): List<FirestoreMatch> {
        // A signed-in user is required, because a null user id makes the !! throw before any query
        // is sent.
        val results = FirebaseFirestore.getInstance().collection(MATCHES)
            .whereArrayContains("usersMatched", AuthApi.getUserId()!!)
            .get().getTaskResult()
        return results.toObjects(FirestoreMatch::class.java)
    }

    suspend fun getMatch(id: String): FirestoreMatch {
        val result = FirebaseFirestore.getInstance().collection(MATCHES).document(id).get().getTaskResult()
        // A missing document gives a null object here, which the !! turns into an exception.
        return result.toObject(FirestoreMatch::class.java)!!
    }
}
