/*
 * Collects the interfaces the retained component must expose: the activity component builder entry
 * point and the retained lifecycle entry point. With these, ActivityRetainedComponentImpl can be
 * looked up by Hilt's activity and retained managers.
 */
package app.wear.di;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityRetainedComponentBase implements ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
}
