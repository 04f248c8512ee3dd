package app.wear.di;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import services.ServiceEntryPoint;
import services.ServiceInjector;
import services.ServiceMembersInjector;

/**
 * Holds only a link to the app-wide component and declares no bindings of its own.
 */
public final class ServiceComponentImpl implements ServiceEntryPoint, ServiceInjector, ServiceMembersInjector, ServiceComponent, GeneratedComponent {
    public final SingletonComponentImpl singletonComponent;

    public ServiceComponentImpl(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }
}
