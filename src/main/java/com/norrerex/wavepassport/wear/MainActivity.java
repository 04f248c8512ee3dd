/*
 * Activity of the watch app. Hilt fills credentials and wearSync through the injected fields.
 * onCreate then starts a MainActivityStartupTask, which receives this activity, in the lifecycle
 * scope, and sets the Compose content from a shared composable lambda. The getters throw until the
 * fields have been set, so code that reaches them must run after injection.
 */
package com.norrerex.wavepassport.wear;

import credentials.CredentialRepository;

import sync.WearSync;

import app.wear.di.ContentLambdaHolder;
import app.wear.di.HiltMainActivity;
import di.MainActivityStartupTask;

import android.os.Bundle;

import androidx.activity.compose.ComponentActivityKt;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import dagger.hilt.android.AndroidEntryPoint;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

@AndroidEntryPoint
public final class MainActivity extends HiltMainActivity {
    public CredentialRepository credentials;
    public WearSync wearSync;

    /**
     * A null field means injection has not run yet, so Kotlin's uninitialized-property exception
     * is thrown and the trailing throw null is never reached.
     */
    public final CredentialRepository getCredentials() {
        CredentialRepository repository = this.credentials;
        if (repository != null) {
            return repository;
        }
        Intrinsics.throwUninitializedPropertyAccessException("credentials");
        throw null;
    }

    public final WearSync getWearSync() {
        WearSync sync = this.wearSync;
        if (sync != null) {
            return sync;
        }
        Intrinsics.throwUninitializedPropertyAccessException("wearSync");
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
        // Launched on each onCreate, in the lifecycle's scope.
        BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainActivityStartupTask(this, null));
        // The null argument supplies no parent composition, so the content starts its own root
        // composition.
        ComponentActivityKt.setContent(this, null, (Function2) ContentLambdaHolder.composableLambda);
    }

    /**
     * Rejects null, so through this setter a field that has been set cannot go back to the
     * uninitialized state.
     */
    public final void setCredentials(CredentialRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "<set-?>");
        this.credentials = repository;
    }

    public final void setWearSync(WearSync sync) {
        Intrinsics.checkNotNullParameter(sync, "<set-?>");
        this.wearSync = sync;
    }
}
