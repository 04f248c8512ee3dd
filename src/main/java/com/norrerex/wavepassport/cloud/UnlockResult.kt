/*
 * Sealed outcome of an unlock attempt: granted or denied with its event, timed out, or failed with
 * a message.
 */
package com.norrerex.wavepassport.cloud

sealed interface UnlockResult {
    data class Granted(val event: UnlockEvent) : UnlockResult
    data class Denied(val event: UnlockEvent) : UnlockResult
    data object Timeout : UnlockResult
    data class Error(val message: String) : UnlockResult
}
