package com.zennorex.core_firebase.model

import java.util.Date

/**
 * A document of the "matches" collection; Firestore fills it through its no-argument constructor.
 */
data class FirestoreMatch(
    var id: String = "",
    var usersMatched: List<String> = emptyList(),
    var timestamp: Date? = null,
)
