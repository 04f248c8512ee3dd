/*
 * Runs once the credential has been written to a reader. It publishes CredentialsSent, arms the
 * manager's verdict and release callbacks, and posts a forced disconnect for 6000 ms later. With a
 * relay, it also launches the relay coroutine and posts VerdictTimeoutTask kind 2 for 2500 ms
 * later. Without a relay, it launches DelayedIdleReset instead.
 */
package app.ble;

import android.os.Handler;

import app.credential.ReaderCredential;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import timber.log.Timber;

public final class CredentialWrittenAction implements Function0<Object> {
    public final ReaderCredential credential;
    public final ReaderGattManager manager;
    public final Function2<Object, Object, Object> relay;
    public final BleReader owner;

    public CredentialWrittenAction(BleReader owner, ReaderGattManager manager, Function2<Object, Object, Object> relay, ReaderCredential credential) {
        this.owner = owner;
        this.manager = manager;
        this.relay = relay;
        this.credential = credential;
    }

    @Override
    public final Object invoke() {
        BleReader owner = this.owner;
        owner.connectionState.setValue(CredentialsSentState.INSTANCE);
        Timber.Forest.i("credential written -> CredentialsSent; holding GATT 6000ms for BLE verdict + cloud relay armed");
        final ReaderGattManager readerGattManager = this.manager;
        // The callbacks are set before any timer is posted. A verdict or 0x38 notification
        // arriving from now on reaches this owner instead of being skipped by
        // ManagerDataCallback's null checks.
        readerGattManager.onVerdict = new VerdictHandler(this.owner, readerGattManager);
        readerGattManager.onRelease = new DisconnectDelayAction(this.owner, readerGattManager);
        Handler handler = this.owner.mainHandler;
        // Kind 2 takes DisconnectTask's default branch, so the GATT link is closed after 6000 ms
        // even if no verdict ever arrives.
        handler.postDelayed(new DisconnectTask(owner, readerGattManager, 2), 6000L);
        CoroutineScope scope = owner.scope;
        if (relay != null) {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AddressInvokeCoroutine(relay, this.credential, null));
            // If no direct verdict has arrived within 2500 ms, kind 2 switches the state to
            // RelayPending, unless the owner is already stopping.
            handler.postDelayed(new VerdictTimeoutTask(owner, 2), 2500L);
        } else {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DelayedIdleReset(owner, null));
        }
        return Unit.INSTANCE;
    }
}
