/*
 * Options callback for Sentry's Android init. configure always hands the options to the app
 * class's configureSentryOptions, whatever kind the callback was built with.
 */
package config;

import com.norrerex.wavepassport.wear.WavePassportWearApp;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

/**
 * Option callback handed to SentryAndroid.init. Kind 4 applies the app's own option set.
 */
public final class SentryOptionsConfiguration implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    public final int kind;

    public SentryOptionsConfiguration(int kind) {
        this.kind = kind;
    }

    @Override
    public void configure(SentryAndroidOptions options) {
        WavePassportWearApp.configureSentryOptions(options);
    }
}
