package app.wear.di;

import collect.ArrayBackedMap;

import inject.ClassKeyMap;

import java.util.Map;
import java.util.Objects;

public final class ViewModelComponentImpl extends ViewModelComponentBase {
    public DraroNoViewModelProvider viewModelProvider;

    @Override
    public Map getHiltViewModelAssistedMap() {
        // No view model uses assisted injection, so this map is always empty.
        return ArrayBackedMap.EMPTY;
    }

    @Override
    public Map getHiltViewModelMap() {
        // Maps the view model class name to its provider. Must match the key map in
        // ActivityComponentImpl.
        Object[] keysAndValues = {"com.norrerex.wavepassport.wear.ui.DraroNoViewModel", this.viewModelProvider};
        Objects.requireNonNull(keysAndValues[1]);
        return new ClassKeyMap(new ArrayBackedMap(1, null, keysAndValues));
    }
}
