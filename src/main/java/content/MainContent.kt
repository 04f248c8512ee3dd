/*
 * Draws the watch's screen in Compose. It gets the view model and ties the ambient scan to the
 * lifecycle through a disposable effect. It then collects the credential, connection and proximity
 * flows, so each change recomposes the texts. The tap button starts an unlock, and stateText maps
 * each shown state to a string resource.
 */
package content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ble.AccessDeniedState
import app.ble.CredentialsSentState
import app.ble.ErrorState
import app.ble.IdleState
import app.ble.ReaderFunction
import app.ble.RelayPendingState
import app.ble.ScanState
import app.ble.ScanningState
import app.ble.UnlockedState
import ble.TimeoutState
import com.norrerex.wavepassport.wear.R
import com.norrerex.wavepassport.wear.ui.DraroNoViewModel

/** The watch's one screen: the stored credential, the reader state and proximity, and the tap. */
object MainContent {
    @JvmStatic
    @Composable
    fun show() {
        val viewModel: DraroNoViewModel = viewModel()
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the owner and the view model, so a new owner or view model disposes the old
        // result and runs the block again; the result is also disposed when the screen leaves the
        // composition.
        DisposableEffect(lifecycleOwner, viewModel) {
            ReaderFunction(1, lifecycleOwner, viewModel).invoke(this) as DisposableEffectResult
        }
        // collectAsState starts from each flow's current value, so the first frame already shows
        // the present state.
        val credential by viewModel.credentialState.collectAsState()
        val state by viewModel.connectionState.collectAsState()
        val proximity by viewModel.proximityState.collectAsState()
        val text = TextStyle(color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center)
        Column(
            Modifier.fillMaxSize().background(Color.Black).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With no credential the no_credential text is shown; otherwise a first name A and a
            // last name B show as "A B".
            val name = credential?.let { "${it.firstName} ${it.lastName}" } ?: stringResource(R.string.no_credential)
            BasicText(name, style = text.copy(fontSize = 16.sp))
            BasicText(stateText(state), style = text)
            // The enum constant's name fills the proximity string, so OutOfRange appears as
            // "OutOfRange".
            BasicText(stringResource(R.string.proximity, proximity.name), style = text.copy(color = Color.LightGray))
            BasicText(
                stringResource(R.string.tap_to_unlock),
                Modifier.background(Color(0xFF1565C0), RoundedCornerShape(20.dp))
                    .clickable { viewModel.tapUnlock() }
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                style = text,
            )
        }
    }

    /**
     * A null denial reason fills state_denied with an empty string, and states not listed fall
     * back to toString.
     */
    @Composable
    private fun stateText(state: ScanState): String = when (state) {
        is IdleState -> stringResource(R.string.state_idle)
        is ScanningState -> stringResource(R.string.state_searching)
        is CredentialsSentState -> stringResource(R.string.state_sent)
        is RelayPendingState -> stringResource(R.string.state_relay)
        is UnlockedState -> stringResource(R.string.state_unlocked)
        is AccessDeniedState -> stringResource(R.string.state_denied, state.reason ?: "")
        is TimeoutState -> stringResource(R.string.state_timeout)
        is ErrorState -> state.reason
        else -> state.toString()
    }
}
