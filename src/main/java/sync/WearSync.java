/*
 * Reports the watch's model to the phone as the Data Layer item /wear-device-model, together with
 * the binding it belongs to.
 */
package sync;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * Data Layer items the watch puts for the phone.
 */
public final class WearSync {
    public final Context context;

    public WearSync(@ApplicationContext Context context) {
        this.context = context;
    }

    /** Puts /wear-device-model, which the phone files under the watch's binding. */
    public final void sendDeviceModel(String bindingId) {
        PutDataMapRequest request = PutDataMapRequest.create("/wear-device-model");
        request.getDataMap().putString("watchBindingId", bindingId);
        // Manufacturer and model, joined by one space.
        request.getDataMap().putString("wearDeviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        // setUrgent asks the Data Layer to sync the item promptly instead of batching it; a later
        // put on the same path replaces this item.
        Wearable.getDataClient(this.context).putDataItem(request.asPutDataRequest().setUrgent());
    }
}
