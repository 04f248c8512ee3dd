/*
 * Bridges the context-available callback to MainActivity.inject. The context argument is ignored,
 * and repeat calls rely on inject's own once-only guard.
 */
package app.wear.di;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.norrerex.wavepassport.wear.MainActivity;

public final class MainActivityInjectorListener implements OnContextAvailableListener {
    public final MainActivity activity;

    public MainActivityInjectorListener(MainActivity receiver) {
        this.activity = receiver;
    }

    @Override
    public final void onContextAvailable(Context it) {
        activity.inject();
    }
}
