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
    public final ReaderCredential connectResult;
    public final ReaderGattManager manager;
    public final Function2<Object, Object, Object> scanner;
    public final BleReader owner;

    public CredentialWrittenAction(BleReader owner, ReaderGattManager manager, Function2<Object, Object, Object> scanner, ReaderCredential connectResult) {
        this.owner = owner;
        this.manager = manager;
        this.scanner = scanner;
        this.connectResult = connectResult;
    }

    @Override
    public final Object invoke() {
        BleReader owner = this.owner;
        owner.connectionState.setValue(CredentialsSentState.INSTANCE);
        Timber.Forest.i("credential written -> CredentialsSent; holding GATT 6000ms for BLE verdict + cloud relay armed");
        final ReaderGattManager readerGattManager = this.manager;
        // The handlers are attached only at this point. A 0x34 or 0x38 that arrives earlier finds
        // them null and is dropped.
        readerGattManager.onVerdict = new VerdictHandler(this.owner, readerGattManager);
        readerGattManager.onRelease = new DisconnectDelayAction(this.owner, readerGattManager);
        Handler handler = this.owner.mainHandler;
        final BleReader owner2 = this.owner;
        // The 6000 ms hold disconnects whether or not a verdict arrives.
        handler.postDelayed(new DisconnectTask(owner2, readerGattManager, 2), 6000L);
        CoroutineScope scope = owner2.scope;
        final Function2<Object, Object, Object> relay = this.scanner;
        // With a relay, the relay is launched and the 2500 ms BLE-direct timeout is armed. Without
        // one, no timeout is posted and DelayedIdleReset runs instead.
        if (relay != null) {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AddressInvokeCoroutine(relay, this.connectResult, null));
            handler.postDelayed(new VerdictTimeoutTask(owner2, 2), 2500L);
        } else {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DelayedIdleReset(owner2, null));
        }
        return Unit.INSTANCE;
    }
}
