/*
 * Two unrelated callbacks share this class, chosen by kind, with owner and extra cast to different
 * types in each branch. Kind 0 expects a BleReader and its ReaderGattManager. It reacts to a
 * failure reason by publishing ErrorState, tearing down the GATT link and launching
 * ErrorRecoveryCoroutine. Kind 1 expects a LifecycleOwner and a DraroNoViewModel, and it returns a
 * disposer instead of Unit.
 */
package app.ble;

import androidx.lifecycle.LifecycleOwner;

import app.drarono.LifecycleObserverDisposer;
import app.drarono.ViewModelLifecycleObserver;

import com.norrerex.wavepassport.wear.ui.DraroNoViewModel;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * kind 0 handles a connection error with a reason string, kind 1 binds the view model to a
 * lifecycle.
 */
public final class ReaderFunction implements Function1<Object, Object> {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ReaderFunction(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        // The casts throw ClassCastException if owner and extra do not match the kind given to the
        // constructor.
        switch (this.kind) {
            case 0:
                String reason = (String) obj;
                BleReader bleReader = (BleReader) this.owner;
                bleReader.connectionState.setValue(new ErrorState(reason));
                ReaderGattManager readerGattManager = (ReaderGattManager) this.extra;
                readerGattManager.disconnect().enqueue();
                readerGattManager.close();
                // gattConnection is cleared unconditionally here, before the recovery coroutine
                // starts.
                bleReader.gattConnection = null;
                ErrorRecoveryCoroutine recovery = new ErrorRecoveryCoroutine(bleReader, null);
                BuildersKt.launch(bleReader.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, recovery);
                return Unit.INSTANCE;
            default:
                final LifecycleOwner lifecycleOwner = (LifecycleOwner) this.owner;
                DraroNoViewModel viewModel = (DraroNoViewModel) this.extra;
                final ViewModelLifecycleObserver observer = new ViewModelLifecycleObserver(viewModel, 0);
                lifecycleOwner.getLifecycle().addObserver(observer);
                // The caller gets a LifecycleObserverDisposer built from the same owner, observer
                // and view model.
                return new LifecycleObserverDisposer(lifecycleOwner, observer, viewModel);
        }
    }
}
