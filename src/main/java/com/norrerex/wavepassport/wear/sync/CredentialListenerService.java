package com.norrerex.wavepassport.wear.sync;

import credentials.Credential;
import credentials.CredentialRepository;

import messaging.WearSync;

import generated.SaveCredentialTask;

import T1.g_2;

import a.a_2;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import dagger.hilt.android.AndroidEntryPoint;

import h2.i_2;

import java.util.ArrayList;
import java.util.Iterator;

import r2.B_2;
import r2.f0;
import r2.s_2;
import r2.u_2;

import timber.log.Timber;

import y2.e_2;
import y2.f_2;

@AndroidEntryPoint
public final class CredentialListenerService extends Hilt_CredentialListenerService {
    public static final int $stable = 8;
    public CredentialRepository repo;
    /**
     * Lives as long as the service instance; saves run here, so onDataChanged returns without
     * waiting for them.
     */
    private final s_2 scope;
    public WearSync wearSync;

    public CredentialListenerService() {
        f0 job = u_2.b();
        f_2 defaultDispatcher = B_2.a;
        this.scope = u_2.a(a_2.g0(job, e_2.d));
    }

    /**
     * Throws instead of returning null when read before injection has set the field.
     */
    public final CredentialRepository getRepo() {
        CredentialRepository repository = this.repo;
        if (repository != null) {
            return repository;
        }
        i_2.i("repo");
        throw null;
    }

    public final WearSync getWearSync() {
        WearSync sync = this.wearSync;
        if (sync != null) {
            return sync;
        }
        i_2.i("wearSync");
        throw null;
    }

    @Override
    public void onDataChanged(DataEventBuffer events) {
        i_2.e(events, "events");
        ArrayList arrayList = new ArrayList();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            DataEvent dataEvent = (DataEvent) next;
            // Type 1 is a changed item; deletions and other paths are skipped.
            if (dataEvent.getType() == 1 && i_2.a(dataEvent.getDataItem().getUri().getPath(), "/credential")) {
                arrayList.add(next);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            DataMapItem fromDataItem = DataMapItem.fromDataItem(((DataEvent) it2.next()).getDataItem());
            i_2.d(fromDataItem, "fromDataItem(...)");
            WearSync.Companion.getClass();
            Credential credential;
            try {
                DataMap credentialMap = fromDataItem.getDataMap();
                i_2.d(credentialMap, "getDataMap(...)");
                String firstName = credentialMap.getString("firstName");
                String lastName;
                String userNumber;
                String siteNumber;
                // All four fields must be present; one missing string drops the whole credential.
                if (firstName != null && (lastName = credentialMap.getString("lastName")) != null
                        && (userNumber = credentialMap.getString("userNumber")) != null
                        && (siteNumber = credentialMap.getString("siteNumber")) != null) {
                    credential = new Credential(firstName, lastName, userNumber, siteNumber);
                } else {
                    credential = null;
                }
            } catch (Throwable e) {
                Timber.a.e(e, "fromDataMap failed");
                credential = null;
            }
            if (credential != null) {
                WearSync.Companion.getClass();
                DataMap dataMap = fromDataItem.getDataMap();
                i_2.d(dataMap, "getDataMap(...)");
                String string = dataMap.getString("watchBindingId");
                g_2 binding = null;
                // A binding is attached only when the id and the seed are both present and
                // non-empty. Otherwise the credential is saved with a null binding.
                if (string != null) {
                    String string2 = dataMap.getString("watchSeed");
                    if (string2 != null && string.length() != 0 && string2.length() != 0) {
                        binding = new g_2(string, string2);
                    }
                }
                // Each credential starts its own save task in the service scope.
                u_2.m(this.scope, null, null, new SaveCredentialTask(binding, this, credential, null), 3);
            }
        }
    }

    public final void setRepo(CredentialRepository repository) {
        i_2.e(repository, "<set-?>");
        this.repo = repository;
    }

    public final void setWearSync(WearSync sync) {
        i_2.e(sync, "<set-?>");
        this.wearSync = sync;
    }
}
