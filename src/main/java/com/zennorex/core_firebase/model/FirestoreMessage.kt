package com.zennorex.core_firebase.model

import java.util.Date

/**
 * A document of a match's "messages" collection.
 */
data class FirestoreMessage(
    var message: String = "",
    var senderId: String = "",
    var timestamp: Date? = null,
)
