/*
 * Builds a new DraroNoViewModel on every get, filling its four arguments from the singleton
 * component's cached providers.
 */
package app.wear.di;

import app.ble.BleSettings;
import app.ble.ReaderContract;

import com.norrerex.wavepassport.wear.ui.DraroNoViewModel;

import credentials.CredentialStore;

import dagger.internal.Provider;

import sync.WearService;

public final class DraroNoViewModelProvider implements Provider {
    public final SingletonComponentImpl singletonComponent;

    public DraroNoViewModelProvider(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public Object get() {
        // Providers 2, 0, 4 and 3 supply the reader, credential store, service and settings. Each
        // provider is cached, so all view models share those instances.
        return new DraroNoViewModel((ReaderContract) this.singletonComponent.provider2.get(), (CredentialStore) this.singletonComponent.provider0.get(), (WearService) this.singletonComponent.provider4.get(), (BleSettings) this.singletonComponent.provider3.get());
    }
}
