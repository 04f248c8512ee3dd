/*
 * Activity-level Hilt component. It keeps the singleton and retained components it was created
 * under and hands them down to the fragment, view model and view builders it creates. View models
 * are served through a key set naming one class, DraroNoViewModel. That set is paired with a
 * ViewModelComponentBuilderImpl whose component holds the matching provider.
 */
package app.wear.di;


import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

import fragments.FragmentComponentBuilderImpl;

import dagger.internal.LazyClassKeyMap;

import java.util.Collections;
import java.util.Map;

public final class ActivityComponentImpl extends ActivityComponentBase {
    /**
     * Points at this same instance, and the fragment builder receives it as its activity
     * component.
     */
    public final ActivityComponentImpl activityComponentImpl;
    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public ActivityComponentImpl(SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
        this.activityComponentImpl = this;
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        FragmentComponentBuilderImpl builder = new FragmentComponentBuilderImpl();
        builder.singletonComponent = this.singletonComponent;
        builder.activityRetainedComponent = this.activityRetainedComponent;
        builder.activityComponent = this.activityComponentImpl;
        return builder;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Creates a new ViewModelComponentBuilderImpl on each call. The key set from
        // getViewModelKeys tells the factory which view model classes go through Hilt.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(this.getViewModelKeys(), new ViewModelComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent));
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        return new ViewModelComponentBuilderImpl(this.singletonComponent, this.activityRetainedComponent);
    }

    @Override
    public Map getViewModelKeys() {
        // The TRUE value only marks the class name as present. The provider sits in
        // ViewModelComponentImpl's map under the same string key, so the two strings must match.
        return LazyClassKeyMap.of(Collections.singletonMap("com.norrerex.wavepassport.wear.ui.DraroNoViewModel", Boolean.TRUE));
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
        // The view builder gets no parent components, and the view component it builds holds
        // nothing.
        return new ViewComponentBuilderImpl();
    }
}
