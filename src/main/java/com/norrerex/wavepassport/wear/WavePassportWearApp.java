/*
 * Application class that sets up logging and crash reporting on startup. onCreate plants a Timber
 * debug tree, logs a start line and then calls initSentry. initSentry skips setup when its
 * blank-DSN check holds, and otherwise initialises Sentry with a SentryOptionsConfiguration.
 * applySentryOptions fills SentryAndroidOptions with the DSN, environment, release name, a Timber
 * bridge, trace sampling and thread capture.
 */
package com.norrerex.wavepassport.wear;

import config.SentryOptionsConfiguration;

import app.wear.di.HiltWavePassportWearApp;

import dagger.hilt.android.HiltAndroidApp;

import io.sentry.SentryLevel;
import io.sentry.SentryLogLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.timber.SentryTimberIntegration;

import kotlin.text.StringsKt;

import timber.log.Timber;

@HiltAndroidApp
public final class WavePassportWearApp extends HiltWavePassportWearApp {
    public static void configureSentryOptions(SentryAndroidOptions options) {
        applySentryOptions("", options);
    }

    private final void initSentry() {
        // Sentry stays off while the DSN is blank
        if (StringsKt.isBlank("")) {
            return;
        }
        SentryAndroid.init(this, new SentryOptionsConfiguration(4));
    }

    private static final void applySentryOptions(String dsn, SentryAndroidOptions options) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(options, "options");
        options.setDsn(dsn);
        options.setEnvironment("production");
        options.setRelease("com.norrerex.wavepassport.android@1.0.32");
        // Timber logs at warning or higher become Sentry events, while logs at info or higher are
        // kept as breadcrumbs and Sentry logs.
        options.addIntegration(new SentryTimberIntegration(SentryLevel.WARNING, SentryLevel.INFO, SentryLogLevel.INFO));
        // About one in five transactions is sampled for tracing.
        options.setTracesSampleRate(0.2d);
        options.setAttachThreads(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.Forest forest = Timber.Forest;
        // The tree is planted first so that the start line below is printed.
        forest.plant(new Timber.DebugTree());
        forest.i("Wave wear 1.0.32(43) start — release diagnostics ON");
        initSentry();
    }
}
