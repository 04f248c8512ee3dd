/*
 * Builder shared by the view path and the view-with-fragment path. It requires a view before
 * build, although the component it returns holds nothing.
 */
package app.wear.di;

import android.view.View;

import dagger.internal.Preconditions;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

import java.util.Objects;

public final class ViewComponentBuilderImpl implements ViewComponentBuilder, ViewWithFragmentComponentBuilder {
    public View view;

    // Serves both builder interfaces; the returned component implements both component types.
    @Override
    public ViewComponentImpl build() {
        // Throws if view was never set, so callers must call view before build.
        Preconditions.checkBuilderRequirement(this.view, View.class);
        return new ViewComponentImpl();
    }

    @Override
    public ViewComponentBuilderImpl view(View view) {
        // A null view fails here rather than at build.
        this.view = Objects.requireNonNull(view);
        return this;
    }
}
