/*
 * Builds the per-activity component for Hilt. The caller sets the activity, then calls build().
 * build() checks that the activity was set and creates an ActivityComponentImpl from the singleton
 * and retained components given at construction. Calling build() without activity() fails in
 * checkBuilderRequirement.
 */
package activities;

import android.app.Activity;

import app.wear.di.ActivityComponentImpl;
import app.wear.di.ActivityRetainedComponentImpl;
import app.wear.di.SingletonComponentImpl;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

import java.util.Objects;

public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public Activity activity;

    public ActivityComponentBuilderImpl(SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilderImpl activity(Activity activity) {
        // requireNonNull rejects a null activity here, so build()'s check fails only when
        // activity() was never called.
        this.activity = Objects.requireNonNull(activity);
        return this;
    }

    @Override
    public ActivityComponentImpl build() {
        // The activity is only checked, not passed on: no binding here needs it.
        Preconditions.checkBuilderRequirement(this.activity, Activity.class);
        return new ActivityComponentImpl(this.singletonComponent, this.activityRetainedComponent);
    }
}
