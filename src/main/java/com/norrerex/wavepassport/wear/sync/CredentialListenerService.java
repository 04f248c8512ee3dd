/*
 * Saves credentials that the phone publishes as data items at /credential. onDataChanged keeps
 * only changed events at that path and builds a Credential from the four required string fields of
 * each item. It adds an optional pair of watchBindingId and watchSeed, then launches one
 * SaveCredentialTask per credential and passes this service along. Saves run in the service's own
 * scope on the IO dispatcher. onDestroy cancels that scope, so saves still in flight when the
 * service stops are abandoned. The Hilt base class fills repo and wearSync in onCreate.
 */
package com.norrerex.wavepassport.wear.sync;

import credentials.Credential;
import credentials.CredentialRepository;

import sync.WearSync;

import generated.SaveCredentialTask;

import kotlin.Pair;

import kotlin.coroutines.EmptyCoroutineContext;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import dagger.hilt.android.AndroidEntryPoint;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import timber.log.Timber;


@AndroidEntryPoint
public final class CredentialListenerService extends Hilt_CredentialListenerService {
    public CredentialRepository repo;
    /**
     * Lives until the service is destroyed; saves run here, so onDataChanged returns without
     * waiting for them.
     */
    private final CoroutineScope scope;
    public WearSync wearSync;

    public CredentialListenerService() {
        // A supervisor job, so one failing save does not cancel the scope or the other saves. It
        // has no parent, so only onDestroy ends it.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }

    public final CredentialRepository getRepo() {
        CredentialRepository repository = this.repo;
        if (repository != null) {
            return repository;
        }
        Intrinsics.throwUninitializedPropertyAccessException("repo");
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
    public void onDataChanged(DataEventBuffer events) {
        Intrinsics.checkNotNullParameter(events, "events");
        ArrayList arrayList = new ArrayList();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            DataEvent dataEvent = (DataEvent) next;
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED && Intrinsics.areEqual(dataEvent.getDataItem().getUri().getPath(), "/credential")) {
                arrayList.add(next);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            DataMapItem fromDataItem = DataMapItem.fromDataItem(((DataEvent) it2.next()).getDataItem());
            Intrinsics.checkNotNullExpressionValue(fromDataItem, "fromDataItem(...)");
            Credential credential;
            try {
                DataMap credentialMap = fromDataItem.getDataMap();
                Intrinsics.checkNotNullExpressionValue(credentialMap, "getDataMap(...)");
                String firstName = credentialMap.getString("firstName");
                String lastName;
                String userNumber;
                String siteNumber;
                // Fields are read in order, and reading stops at the first missing one. An item
                // that lacks any of the four, for example one without siteNumber, yields no
                // credential and is skipped without a log.
                if (firstName != null && (lastName = credentialMap.getString("lastName")) != null
                        && (userNumber = credentialMap.getString("userNumber")) != null
                        && (siteNumber = credentialMap.getString("siteNumber")) != null) {
                    credential = new Credential(firstName, lastName, userNumber, siteNumber);
                } else {
                    credential = null;
                }
            } catch (Throwable e) {
                Timber.Forest.e(e, "fromDataMap failed");
                credential = null;
            }
            if (credential != null) {
                DataMap dataMap = fromDataItem.getDataMap();
                Intrinsics.checkNotNullExpressionValue(dataMap, "getDataMap(...)");
                String bindingId = dataMap.getString("watchBindingId");
                Pair binding = null;
                // The binding is attached only when both id and seed are present and non-empty.
                // Otherwise it stays null, and the credential is still saved without it.
                if (bindingId != null) {
                    String seed = dataMap.getString("watchSeed");
                    if (seed != null && bindingId.length() != 0 && seed.length() != 0) {
                        binding = new Pair(bindingId, seed);
                    }
                }
                // Each credential gets its own coroutine, so saves from one buffer can finish in
                // any order.
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveCredentialTask(binding, this, credential, null));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled before the superclass shuts down, so running saves are told to stop before the
        // service goes away.
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }

    public final void setRepo(CredentialRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "<set-?>");
        this.repo = repository;
    }

    public final void setWearSync(WearSync sync) {
        Intrinsics.checkNotNullParameter(sync, "<set-?>");
        this.wearSync = sync;
    }
}
