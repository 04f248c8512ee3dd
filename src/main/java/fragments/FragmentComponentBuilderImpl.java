/*
 * Hilt builder for the fragment-level component: fragment() records the fragment, and build()
 * checks that it was set, then passes the three ancestor components to a new
 * ViewWithFragmentComponentImpl.
 */
package fragments;

import androidx.fragment.app.Fragment;

import app.wear.di.ActivityComponentImpl;
import app.wear.di.ActivityRetainedComponentImpl;
import app.wear.di.SingletonComponentImpl;
import app.wear.di.ViewWithFragmentComponentImpl;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

import java.util.Objects;

/**
 * The three ancestors are assigned by ActivityComponentImpl before the fragment is set.
 */
public final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
    public SingletonComponentImpl singletonComponent;
    public ActivityRetainedComponentImpl activityRetainedComponent;
    public ActivityComponentImpl activityComponent;
    public Fragment fragment;

    @Override
    public FragmentComponentBuilderImpl fragment(Fragment fragment) {
        // A null fragment fails here, so build's check only trips when fragment was never called.
        this.fragment = Objects.requireNonNull(fragment);
        return this;
    }

    @Override
    public ViewWithFragmentComponentImpl build() {
        Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
        // The fragment must be set, but it is not passed to the component.
        return new ViewWithFragmentComponentImpl(this.singletonComponent, this.activityRetainedComponent, this.activityComponent);
    }
}
