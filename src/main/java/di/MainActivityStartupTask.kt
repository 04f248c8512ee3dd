/*
 * Runs as a coroutine when the screen starts: it reads the stored binding through the activity's
 * repository and, only if one exists, has WearSync put the device-model item for it.
 */
package di

import com.norrerex.wavepassport.wear.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** On each start of the screen, the watch reports its device model for the stored binding. */
class MainActivityStartupTask(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bindingId = activity.getCredentials().bindingId() ?: return
        activity.getWearSync().sendDeviceModel(bindingId)
    }
}
