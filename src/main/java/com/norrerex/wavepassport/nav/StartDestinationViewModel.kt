/*
 * Turns the credentials repository's key flow into a StateFlow that reports whether any credential
 * key is currently stored.
 */
package com.norrerex.wavepassport.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import com.norrerex.wavepassport.credentials.CredentialsRepository

@HiltViewModel
class StartDestinationViewModel @Inject constructor(
    repo: CredentialsRepository,
) : ViewModel() {

    /**
     * Eager sharing starts collecting at once, and the initial value is read directly from the
     * repository, so the first read already reflects a stored key instead of a placeholder.
     */
    val hasCredentials: StateFlow<Boolean> =
        repo.credentialKey
            .map { it != null }
            .stateIn(viewModelScope, SharingStarted.Eagerly, repo.credentialKey.value != null)
}
