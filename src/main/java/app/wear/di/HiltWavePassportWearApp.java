/*
 * Base application class that owns the singleton component manager, built from
 * AppComponentSupplier. It forces the singleton component into existence before the application's
 * own onCreate work runs.
 */
package app.wear.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import supplier.AppComponentSupplier;

public abstract class HiltWavePassportWearApp extends Application implements GeneratedComponentManagerHolder {
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new AppComponentSupplier(this));
    private boolean injected = false;

    @Override
    public final ApplicationComponentManager componentManager() {
        return this.componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    public void hiltInternalInject() {
        if (!this.injected) {
            this.injected = true;
            SingletonEntryPoint entryPoint = (SingletonEntryPoint) this.generatedComponent();
            // The getClass call only touches the entry point. The needed side effect is creating
            // the component through generatedComponent.
            entryPoint.getClass();
        }

    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate so that the component exists first.
        this.hiltInternalInject();
        super.onCreate();
    }
}
