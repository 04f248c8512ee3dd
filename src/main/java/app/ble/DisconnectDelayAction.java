package app.ble;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DisconnectDelayAction implements Function0<Object> {
    public final BleReader owner;
    public final ReaderGattManager manager;

    public DisconnectDelayAction(BleReader owner, ReaderGattManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        final BleReader owner = this.owner;
        final ReaderGattManager readerGattManager = this.manager;
        // After 0x38 the link is kept for 2000 ms more, then DisconnectTask kind 1 closes it and
        // sets Idle unless a newer connection is active.
        owner.mainHandler.postDelayed(new DisconnectTask(owner, readerGattManager, 1), 2000L);
        return Unit.INSTANCE;
    }
}
