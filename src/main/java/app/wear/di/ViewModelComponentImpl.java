/*
 * View model component whose factory map holds one entry, the DraroNoViewModel provider under its
 * class-name key. Its assisted map is empty.
 */
package app.wear.di;


import dagger.internal.LazyClassKeyMap;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class ViewModelComponentImpl extends ViewModelComponentBase {
    public DraroNoViewModelProvider viewModelProvider;

    @Override
    public Map getHiltViewModelAssistedMap() {
        return LazyClassKeyMap.of(Collections.emptyMap());
    }

    @Override
    public Map getHiltViewModelMap() {
        // requireNonNull makes this call fail if the builder never set the provider.
        return LazyClassKeyMap.of(Collections.singletonMap("com.norrerex.wavepassport.wear.ui.DraroNoViewModel", Objects.requireNonNull(this.viewModelProvider)));
    }
}
