/*
 * The undo handle for a DisposableEffect. Compose calls dispose when the effect's keys change or
 * it leaves the composition, and that detaches the observer from the owner's lifecycle.
 */
package app.drarono

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import com.norrerex.wavepassport.wear.ui.DraroNoViewModel

/** What ReaderFunction kind 1 returns: leaving the composition removes the observer. */
class LifecycleObserverDisposer(
    val owner: LifecycleOwner,
    val observer: ViewModelLifecycleObserver,
    val viewModel: DraroNoViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
