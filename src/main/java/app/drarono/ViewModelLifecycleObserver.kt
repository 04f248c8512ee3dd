/*
 * Ties the ambient scan to the screen's lifecycle through the view model. ON_START starts the scan
 * and ON_STOP stops it with reason 0, which also clears the scan request.
 */
package app.drarono

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.norrerex.wavepassport.wear.ui.DraroNoViewModel

/** kind 0: the ambient scan runs while the screen is started. */
class ViewModelLifecycleObserver(val viewModel: DraroNoViewModel, val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // All other events are ignored, so a stopped screen stays unscanned until the next
        // ON_START.
        when (event) {
            Lifecycle.Event.ON_START -> viewModel.startAmbientScan()
            Lifecycle.Event.ON_STOP -> viewModel.stopAmbientScan()
            else -> Unit
        }
    }
}
