/*
 * Keeps one shared support hub response in memory for any observer of hub; setHub replaces it
 * whole, and clear empties it back to null.
 */
package com.obdevo.front.core.session

import com.obdevo.front.core.network.dto.SupportHubResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SupportStore {
    private val _hub = MutableStateFlow<SupportHubResponse?>(null)
    val hub: StateFlow<SupportHubResponse?> = _hub.asStateFlow()

    fun setHub(value: SupportHubResponse?) {
        _hub.value = value
    }

    fun clear() {
        _hub.value = null
    }
}
