/*
 * Retained component that sits between the singleton component and each activity component. It
 * passes the singleton component and itself to every ActivityComponentBuilderImpl it creates, and
 * serves one cached retained lifecycle.
 */
package app.wear.di;

import activities.ActivityComponentBuilderImpl;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
    public final ActivityRetainedComponentImpl self;
    public final SingletonComponentImpl singletonComponent;
    public final Provider lifecycleProvider;

    public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponent) {
        this.self = this;
        this.singletonComponent = singletonComponent;
        // Wrapped in DoubleCheck, like the singleton providers, so the lifecycle is not rebuilt
        // on each getActivityRetainedLifecycle call.
        this.lifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // Returns a fresh builder on each call; only the lifecycle object is shared across calls.
        return new ActivityComponentBuilderImpl(this.singletonComponent, this.self);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        // The cast is needed because the provider is raw. The DoubleCheck wrapper returns the same
        // lifecycle object on every call.
        return (ActivityRetainedLifecycle) this.lifecycleProvider.get();
    }
}
