/*
 * Application-wide component. It owns five cached providers, indexed 0 to 4, that build the shared
 * context-based objects through SwitchingProvider, and it hands out builders for retained and
 * service components. Other components reach these shared objects by reading the provider fields
 * directly.
 */
package app.wear.di;

import builders.IndexedComponentBuilder;


import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Set;

public final class SingletonComponentImpl extends SingletonComponentBase {
    public final SingletonComponentImpl self;
    /**
     * Each provider field wraps a SwitchingProvider with the same index; for example, provider2
     * builds a BleReader. DoubleCheck makes each object get built at most once.
     */
    public final Provider provider0;
    public final Provider provider1;
    public final Provider provider2;
    public final Provider provider3;
    public final Provider provider4;
    public final ApplicationContextModule applicationContextModule;

    public SingletonComponentImpl(ApplicationContextModule applicationContextModule) {
        this.self = this;
        this.applicationContextModule = applicationContextModule;
        this.provider0 = DoubleCheck.provider(new SwitchingProvider(this, 0));
        this.provider1 = DoubleCheck.provider(new SwitchingProvider(this, 1));
        this.provider3 = DoubleCheck.provider(new SwitchingProvider(this, 3));
        this.provider2 = DoubleCheck.provider(new SwitchingProvider(this, 2));
        this.provider4 = DoubleCheck.provider(new SwitchingProvider(this, 4));
    }

    @Override
    public Set getDisableFragmentGetContextFix() {
        // Returns an empty set to the fragment context fix entry point.
        return Collections.emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Both builders are the same IndexedComponentBuilder class, told apart only by the index:
        // 5 here and 6 for services.
        return new IndexedComponentBuilder(this.self, 5);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new IndexedComponentBuilder(this.self, 6);
    }
}
