/*
 * Loads the recent unlock events for the stored credential's binding from CloudResultManager and
 * publishes loading, results and errors through one HistoryUiState flow. refresh runs once at
 * creation and can be called again.
 */
package com.norrerex.wavepassport.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norrerex.wavepassport.cloud.CloudResultManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import com.norrerex.wavepassport.credentials.CredentialsRepository

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val cloud: CloudResultManager,
    private val credentials: CredentialsRepository,
) : ViewModel() {

    /**
     * The state starts as loading, so the screen shows progress until the first refresh settles
     * it.
     */
    private val _state = MutableStateFlow(HistoryUiState(isLoading = true))
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        val bindingId = credentials.credentialKey.value?.bindingId
        // Without a binding, the whole state is replaced, dropping any earlier events, and no
        // fetch starts.
        if (bindingId.isNullOrBlank()) {
            _state.value = HistoryUiState(isLoading = false, error = "No credential")
            return
        }
        // copy keeps events already loaded visible during a reload while clearing the old error.
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Success replaces the whole state, while failure keeps the current events and falls
            // back to the exception's class name when it has no message. Fetches are never
            // cancelled, so the one that finishes last sets the state.
            cloud.fetchRecentEvents(bindingId)
                .onSuccess { events ->
                    _state.value = HistoryUiState(isLoading = false, events = events)
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = error.message ?: error.javaClass.simpleName,
                    )
                }
        }
    }
}
