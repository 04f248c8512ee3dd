package generated;

import com.norrerex.wavepassport.wear.sync.CredentialListenerService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker for the service component. It declares no methods; Hilt_CredentialListenerService casts to it.
 */
@InstallIn({ServiceComponent.class})
@OriginatingElement(
    topLevelClass = CredentialListenerService.class
)
@GeneratedEntryPoint
public interface CredentialListenerServiceInjector {
}
