/*
 * Empty entry-point interface installed in the activity component for MainActivity.
 * ActivityComponentBase implements it, which lets HiltMainActivity.inject cast the component to
 * this type.
 */
package app.wear.di;

import com.norrerex.wavepassport.wear.MainActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({ActivityComponent.class})
@OriginatingElement(
    topLevelClass = MainActivity.class
)
@GeneratedEntryPoint
public interface ActivityEntryPoint {
}
