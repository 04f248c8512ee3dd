package app.wear.di;

import com.norrerex.wavepassport.wear.WavePassportWearApp;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker for the app-wide component. It declares no methods, so nothing is exposed through it.
 */
@InstallIn({SingletonComponent.class})
@OriginatingElement(
    topLevelClass = WavePassportWearApp.class
)
@GeneratedEntryPoint
public interface SingletonEntryPoint {
}
