package com.zennorex.message_domain.model

/**
 * A chat message; isFromUser tells the signed-in user's own messages apart.
 */
data class Message(val text: String, val isFromUser: Boolean)
