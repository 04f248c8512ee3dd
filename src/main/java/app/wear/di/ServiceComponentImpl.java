/*
 * Service-level component that implements the injector interfaces for three listener services. It
 * keeps only the singleton component and declares no methods of its own.
 */
package app.wear.di;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import generated.BleSettingsListenerServiceInjector;
import generated.CredentialListenerServiceInjector;
import generated.WearUnlockResultListenerServiceInjector;

public final class ServiceComponentImpl implements BleSettingsListenerServiceInjector, CredentialListenerServiceInjector, WearUnlockResultListenerServiceInjector, ServiceComponent, GeneratedComponent {
    public final SingletonComponentImpl singletonComponent;

    public ServiceComponentImpl(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }
}
