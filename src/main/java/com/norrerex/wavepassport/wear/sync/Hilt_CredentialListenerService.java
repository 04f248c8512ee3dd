/*
 * Hilt base for CredentialListenerService. componentManager creates one ServiceComponentManager
 * per service on first use, guarded by double-checked locking on a volatile field so all threads
 * share the same manager. onCreate calls inject before the listener superclass starts. inject
 * fills repo from the singleton component's provider0 and wearSync from provider1, so both are set
 * before any data callback reads them.
 */
package com.norrerex.wavepassport.wear.sync;

import credentials.CredentialRepository;

import sync.WearSync;

import app.wear.di.ServiceComponentImpl;
import app.wear.di.SingletonComponentImpl;

import generated.CredentialListenerServiceInjector;

import com.google.android.gms.wearable.WearableListenerService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CredentialListenerService extends WearableListenerService implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    @Override
    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    // The recheck under the lock keeps a thread that lost the race from creating a
                    // second manager.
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
        // The flag limits injection to one pass per instance, so repeated calls leave the fields
        // as first set.
        if (this.injected) {
            return;
        }
        this.injected = true;
        CredentialListenerServiceInjector injector = (CredentialListenerServiceInjector) generatedComponent();
        CredentialListenerService credentialListenerService = (CredentialListenerService) UnsafeCasts.unsafeCast(this);
        SingletonComponentImpl singletonComponentImpl = ((ServiceComponentImpl) injector).singletonComponent;
        credentialListenerService.repo = (CredentialRepository) singletonComponentImpl.provider0.get();
        credentialListenerService.wearSync = (WearSync) singletonComponentImpl.provider1.get();
    }

    @Override
    public void onCreate() {
        // Injection has to come before super.onCreate so that the getters in the subclass do not
        // throw.
        inject();
        super.onCreate();
    }
}
