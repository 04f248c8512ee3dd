/*
 * Gives Hilt the app's root component when asked.
 */
package supplier;

import android.app.Application;

import app.wear.di.SingletonComponentImpl;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * Builds the app-wide component on the first generatedComponent call.
 */
public final class AppComponentSupplier implements ComponentSupplier {
    public final Application application;

    public AppComponentSupplier(Application application) {
        this.application = application;
    }

    @Override
    public Object get() {
        // Builds a new component on each call and wraps the application in
        // ApplicationContextModule, so @ApplicationContext bindings resolve to it.
        return new SingletonComponentImpl(new ApplicationContextModule(this.application));
    }
}
