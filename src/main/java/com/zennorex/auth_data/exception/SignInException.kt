/*
 * Thrown by AuthRepositoryImpl.signIn when AuthApi reports the email as new.
 */
package com.zennorex.auth_data.exception

class SignInException(message: String) : Exception(message)
