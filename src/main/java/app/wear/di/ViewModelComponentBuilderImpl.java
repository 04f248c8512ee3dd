/*
 * Builder for the view model component. Callers set the saved state handle and the lifecycle, then
 * call build. Build hands the singleton component to a new DraroNoViewModelProvider.
 */
package app.wear.di;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Preconditions;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

import java.util.Objects;

public final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
    public final SingletonComponentImpl singletonComponent;
    public SavedStateHandle savedStateHandle;
    public ViewModelLifecycle viewModelLifecycle;

    public ViewModelComponentBuilderImpl(SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public ViewModelComponent build() {
        // Both setters must have been called beforehand; if either value is missing, build throws.
        Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(this.viewModelLifecycle, ViewModelLifecycle.class);
        ViewModelComponentImpl viewModelComponentImpl = new ViewModelComponentImpl();
        // Each build makes a fresh provider, so each view model component has its own provider.
        // The objects that provider injects are still the shared singletons.
        viewModelComponentImpl.viewModelProvider = new DraroNoViewModelProvider(this.singletonComponent);
        return viewModelComponentImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // A null handle fails here, not later at build; the lifecycle setter below behaves the
        // same way.
        this.savedStateHandle = Objects.requireNonNull(handle);
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        this.viewModelLifecycle = Objects.requireNonNull(lifecycle);
        return this;
    }
}
