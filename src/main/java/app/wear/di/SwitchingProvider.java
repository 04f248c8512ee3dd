/*
 * Single provider class that builds any of the five singleton objects, choosing by the index fixed
 * at construction. SingletonComponentImpl wraps each instance in DoubleCheck, so each index builds
 * once. Every case passes the application context taken from the component's context module.
 */
package app.wear.di;

import app.ble.BleReader;
import app.ble.BleSettings;

import credentials.CredentialStoreImpl;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import dagger.internal.Provider;

import sync.WearService;
import sync.WearSync;

public final class SwitchingProvider implements Provider {
    public final SingletonComponentImpl singletonComponent;
    public final int switchId;

    public SwitchingProvider(SingletonComponentImpl singletonComponent, int switchId) {
        this.singletonComponent = singletonComponent;
        this.switchId = switchId;
    }

    @Override
    public Object get() {
        SingletonComponentImpl singletonComponentImpl = this.singletonComponent;
        int switchIdVal = this.switchId;
        // Example: switchId 2 builds a BleReader from the context and the settings from provider3.
        // Asking for the reader first therefore also creates the shared settings.
        switch (switchIdVal) {
            case 0:
                return new CredentialStoreImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponentImpl.applicationContextModule));
            case 1:
                return new WearSync(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponentImpl.applicationContextModule));
            case 2:
                return new BleReader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponentImpl.applicationContextModule), (BleSettings) singletonComponentImpl.provider3.get());
            case 3:
                return new BleSettings(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponentImpl.applicationContextModule));
            case 4:
                return new WearService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponentImpl.applicationContextModule));
            default:
                // Any index outside 0 to 4 throws an AssertionError carrying that index.
                throw new AssertionError(switchIdVal);
        }
    }
}
