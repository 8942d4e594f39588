/*
 * Holds the signed-in user as one process-wide observable value; setUser(null) and clear() both
 * reset it, so collectors of user then see null.
 */
package com.obdevo.front.core.session

import com.obdevo.front.core.network.dto.UserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SessionStore {
    private val _user = MutableStateFlow<UserDto?>(null)
    val user: StateFlow<UserDto?> = _user.asStateFlow()

    fun setUser(user: UserDto?) {
        _user.value = user
    }

    fun clear() {
        _user.value = null
    }
}
