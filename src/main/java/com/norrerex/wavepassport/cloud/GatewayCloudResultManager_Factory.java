/*
 * Creates GatewayCloudResultManager objects for dependency injection. It holds three providers,
 * and on each get() it takes one BleSettings, one CredentialsRepository and one DeviceIdentity
 * from them and passes them to the constructor. The static create() only wraps providers in a
 * factory, while newInstance() builds the manager directly from values that are already resolved.
 */
package com.norrerex.wavepassport.cloud;

import com.norrerex.wavepassport.ble.BleSettings;
import com.norrerex.wavepassport.credentials.CredentialsRepository;
import com.norrerex.wavepassport.credentials.DeviceIdentity;

import javax.inject.Provider;

import di.BindingFactory;

public final class GatewayCloudResultManager_Factory implements BindingFactory {
    private final Provider<BleSettings> bleSettingsProvider;
    private final Provider<CredentialsRepository> credentialsProvider;
    private final Provider<DeviceIdentity> deviceIdentityProvider;

    /**
     * The providers are only stored here and not called, so the dependencies are resolved later,
     * at each get() call.
     */
    public GatewayCloudResultManager_Factory(Provider<BleSettings> bleSettingsProvider, Provider<CredentialsRepository> credentialsProvider, Provider<DeviceIdentity> deviceIdentityProvider) {
        this.bleSettingsProvider = bleSettingsProvider;
        this.credentialsProvider = credentialsProvider;
        this.deviceIdentityProvider = deviceIdentityProvider;
    }

    @Override
    public GatewayCloudResultManager get() {
        // Each call queries every provider again, so whether managers share dependency instances
        // depends on how the providers are scoped.
        return newInstance(this.bleSettingsProvider.get(), this.credentialsProvider.get(), this.deviceIdentityProvider.get());
    }

    public static GatewayCloudResultManager_Factory create(Provider<BleSettings> bleSettingsProvider, Provider<CredentialsRepository> credentialsProvider, Provider<DeviceIdentity> deviceIdentityProvider) {
        return new GatewayCloudResultManager_Factory(bleSettingsProvider, credentialsProvider, deviceIdentityProvider);
    }

    public static GatewayCloudResultManager newInstance(BleSettings bleSettings, CredentialsRepository credentialsRepository, DeviceIdentity deviceIdentity) {
        return new GatewayCloudResultManager(bleSettings, credentialsRepository, deviceIdentity);
    }
}
