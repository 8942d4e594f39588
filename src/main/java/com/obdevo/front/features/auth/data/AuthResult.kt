/*
 * Auth outcome: Success holds the token and an optional user, and Error holds a display message.
 */
package com.obdevo.front.features.auth.data

import com.obdevo.front.core.network.dto.UserDto

sealed class AuthResult {
    data class Success(val token: String, val email: String?, val user: UserDto?) : AuthResult()
    data class Error(val message: String) : AuthResult()
}
