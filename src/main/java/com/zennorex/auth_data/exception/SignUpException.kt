/*
 * Thrown by AuthRepositoryImpl.signUp when AuthApi reports the email as already known.
 */
package com.zennorex.auth_data.exception

class SignUpException(message: String) : Exception(message)
