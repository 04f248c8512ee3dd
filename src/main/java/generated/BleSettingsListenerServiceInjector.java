package generated;

import com.norrerex.wavepassport.wear.sync.BleSettingsListenerService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker for the service component. It declares no methods; Hilt_BleSettingsListenerService casts to it.
 */
@InstallIn({ServiceComponent.class})
@OriginatingElement(
    topLevelClass = BleSettingsListenerService.class
)
@GeneratedEntryPoint
public interface BleSettingsListenerServiceInjector {
}
