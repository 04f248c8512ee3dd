package com.norrerex.wavepassport.wear;

import credentials.CredentialRepository;

import messaging.WearSync;

import app.wear.di.ContentLambdaHolder;
import app.wear.di.HiltMainActivity;
import di.MainActivityStartupTask;

import U0.j_2;
import U0.k_2;

import a.a_2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.P_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.p_2;
import androidx.lifecycle.q_2;
import androidx.lifecycle.r_2;

import app.launcher.e_2;

import dagger.hilt.android.AndroidEntryPoint;

import e0.t0_2;

import h2.i_2;

import java.util.concurrent.atomic.AtomicReference;

import p2.g_2;

import r2.B_2;
import r2.f0;
import r2.u_2;

import s2.c_2;

import y2.f_2;

@AndroidEntryPoint
public final class MainActivity extends HiltMainActivity {
    public static final int $stable = 8;
    public CredentialRepository credentials;
    public WearSync wearSync;

    /**
     * Throws instead of returning null when read before injection has set the field.
     */
    public final CredentialRepository getCredentials() {
        CredentialRepository repository = this.credentials;
        if (repository != null) {
            return repository;
        }
        i_2.i("credentials");
        throw null;
    }

    /**
     * Same rule as getCredentials: reading before injection throws.
     */
    public final WearSync getWearSync() {
        WearSync sync = this.wearSync;
        if (sync != null) {
            return sync;
        }
        i_2.i("wearSync");
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        p_2 lifecycle = getLifecycle();
        i_2.e(lifecycle, "<this>");
        r_2 lifecycleScope;
        // Reuse the lifecycle's scope or install a new one atomically
        outer:
        while (true) {
            AtomicReference scopeRef = lifecycle.a;
            lifecycleScope = (r_2) scopeRef.get();
            if (lifecycleScope != null) {
                break;
            }
            // A fresh job and context are built on each pass; a candidate that loses the race is
            // discarded.
            f0 job = u_2.b();
            f_2 defaultDispatcher = B_2.a;
            X1.i_2 context = a_2.g0(job, ((c_2) w2.p_2.a).g);
            lifecycleScope = new r_2(lifecycle, context);
            // Retries the swap while the slot is still empty. Once another thread fills it, the
            // outer loop rereads and uses that scope.
            do {
                // Only the thread that installs the scope launches the q_2 task, so it starts once
                // per lifecycle.
                if (scopeRef.compareAndSet(null, lifecycleScope)) {
                    f_2 dispatcher = B_2.a;
                    u_2.m(lifecycleScope, ((c_2) w2.p_2.a).g, null, new q_2(lifecycleScope, null), 2);
                    break outer;
                }
            } while (scopeRef.get() == null);
        }
        // Launched on each onCreate, in whichever scope ended up installed.
        u_2.m(lifecycleScope, null, null, new MainActivityStartupTask(this, null), 3);
        C.b_2 content = ContentLambdaHolder.composableLambda;
        ViewGroup.LayoutParams layoutParams = e_2.a;
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        t0_2 existingView = childAt instanceof t0_2 ? (t0_2) childAt : null;
        // An existing compose view is reused and only its content is replaced.
        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(content);
        } else {
            t0_2 composeView = new t0_2(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            View decorView = getWindow().getDecorView();
            // Owners are set on the decor view only where none is present yet. This happens before
            // setContentView so the new view can find them.
            if (P_2.d(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if ((g0_2) g_2.y(g_2.A(g_2.z(decorView, h0_2.e), h0_2.f)) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if ((j_2) g_2.y(g_2.A(g_2.z(decorView, k_2.c), k_2.d)) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
            setContentView(composeView, e_2.a);
        }
    }

    public final void setCredentials(CredentialRepository repository) {
        i_2.e(repository, "<set-?>");
        this.credentials = repository;
    }

    public final void setWearSync(WearSync sync) {
        i_2.e(sync, "<set-?>");
        this.wearSync = sync;
    }
}
