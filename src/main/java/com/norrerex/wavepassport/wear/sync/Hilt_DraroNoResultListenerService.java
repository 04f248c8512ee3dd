/*
 * Hilt base for DraroNoResultListenerService. componentManager creates one ServiceComponentManager
 * per service on first use, with double-checked locking on a volatile field. onCreate injects ble
 * from the singleton component's provider2 before the listener superclass starts, so the reader is
 * in place before any message arrives. The injected flag keeps a second inject call from replacing
 * it.
 */
package com.norrerex.wavepassport.wear.sync;

import app.ble.ReaderContract;

import app.wear.di.ServiceComponentImpl;

import generated.WearUnlockResultListenerServiceInjector;

import com.google.android.gms.wearable.WearableListenerService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DraroNoResultListenerService extends WearableListenerService implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    @Override
    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // Checked again under the lock, so two threads racing past the first check create
                // only one manager.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void inject() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        WearUnlockResultListenerServiceInjector injector = (WearUnlockResultListenerServiceInjector) generatedComponent();
        ((DraroNoResultListenerService) UnsafeCasts.unsafeCast(this)).ble = (ReaderContract) ((ServiceComponentImpl) injector).singletonComponent.provider2.get();
    }

    @Override
    public void onCreate() {
        // Must stay ahead of super.onCreate, or getBle in the subclass could throw on an early
        // message.
        inject();
        super.onCreate();
    }
}
