/*
 * Runs one relay unlock as a two-argument suspend lambda. invoke copies the lambda, stores its
 * string argument in value and runs the body once. The body reads the binding id from shared
 * preferences and calls sendUnlock, passing the suspended marker up if the relay suspends; a later
 * resume finds label 1 and returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.drarono

import app.credentials.SharedPrefsCredentialStore
import com.norrerex.wavepassport.wear.ui.DraroNoViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/** Sends the received string and the stored binding id through the relay; any failure is dropped. */
internal class RelayUnlockContinuation(
    val scope: CoroutineScope,
    val viewModel: DraroNoViewModel,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Resume point: 0 before the relay call, 1 after it; any other value makes invokeSuspend
     * throw.
     */
    var label: Int = 0
    var value: Any? = null

    override fun create(input: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = RelayUnlockContinuation(scope, viewModel, completion as Continuation<Any?>)
        next.value = input
        return next as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The first argument must be a String and the second a Continuation, or these casts throw
        // ClassCastException.
        val next = create(p1 as String, p2 as Continuation<*>) as RelayUnlockContinuation
        return next.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val unit: Any = Unit
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            val input = value as String
            try {
                val relay = viewModel.relay
                // With no stored id, bindingId is null and is passed to sendUnlock unchanged.
                val bindingId = (viewModel.credentials as SharedPrefsCredentialStore).prefs().getString("binding_id", null)
                // Set before the call, so a resume after suspension skips the relay call and
                // returns Unit.
                label = 1
                if (relay.sendUnlock(input, bindingId, this) == suspended) {
                    return suspended
                }
            } catch (error: Throwable) {
                // Run like runCatching: the failure is not reported.
            }
        }
        return unit
    }
}
