/*
 * An exception that carries only a message, for authentication errors raised in the Firebase
 * layer.
 */
package com.zennorex.core_firebase.exception

class AuthException(message: String) : Exception(message)
