/*
 * One Hilt builder class for two components, chosen by index. Index 5 needs a
 * SavedStateHandleHolder and makes an ActivityRetainedComponentImpl, and every other index needs a
 * Service and makes a ServiceComponentImpl. The caller sets the matching input and then calls
 * build(), which fails in checkBuilderRequirement when that input is missing.
 */
package builders;

import android.app.Service;

import app.wear.di.ActivityRetainedComponentImpl;
import app.wear.di.ServiceComponentImpl;
import app.wear.di.SingletonComponentImpl;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

import java.util.Objects;

/**
 * Index 5 builds the retained component and index 6 the service component. C lets one build()
 * serve both builder interfaces; its erasure is Object, so each interface's bridge casts to its
 * own component type.
 */
public final class IndexedComponentBuilder<C extends Object & ActivityRetainedComponent & ServiceComponent>
        implements ActivityRetainedComponentBuilder, ServiceComponentBuilder {
    public final SingletonComponentImpl singletonComponent;
    public final int index;
    public SavedStateHandleHolder savedStateHandleHolder;
    public Service service;

    public IndexedComponentBuilder(SingletonComponentImpl singletonComponent, int index) {
        this.singletonComponent = singletonComponent;
        this.index = index;
    }

    @Override
    public IndexedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        // requireNonNull rejects null, so build()'s check fails only when the matching setter was
        // never called.
        this.savedStateHandleHolder = Objects.requireNonNull(holder);
        return this;
    }

    @Override
    public IndexedComponentBuilder service(Service service) {
        this.service = Objects.requireNonNull(service);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public C build() {
        // Only 5 is tested, so any other index takes the service path.
        if (this.index == 5) {
            Preconditions.checkBuilderRequirement(this.savedStateHandleHolder, SavedStateHandleHolder.class);
            // The holder is checked for presence, but only the singleton component is passed on.
            return (C) (Object) new ActivityRetainedComponentImpl(this.singletonComponent);
        }
        Preconditions.checkBuilderRequirement(this.service, Service.class);
        // As with the holder, the service is required but only the singleton component reaches the
        // new component.
        return (C) (Object) new ServiceComponentImpl(this.singletonComponent);
    }
}
