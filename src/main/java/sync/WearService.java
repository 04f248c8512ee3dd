/*
 * Sends the watch's unlock attempts to the phone as Data Layer messages, one to each connected
 * node by its id.
 */
package sync;

import android.content.Context;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Messages the watch sends to the phone.
 */
public final class WearService {
    public final Context context;

    public WearService(@ApplicationContext Context context) {
        this.context = context;
    }

    /**
     * Sends /unlock/attempt with card|bindingId|capturedAtMs to every connected phone. It hands the
     * message to the Data Layer and returns without suspending. completion is typed as the
     * caller's ContinuationImpl, which the relay passes as itself.
     */
    public final Object sendUnlock(String card, String bindingId, ContinuationImpl completion) {
        // A null binding id leaves the middle field empty, so the text always has three fields:
        // card 4711 with no binding gives 4711|| followed by the send time in milliseconds.
        byte[] payload = (card + "|" + (bindingId == null ? "" : bindingId) + "|" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        MessageClient messages = Wearable.getMessageClient(this.context);
        // The node lookup completes later, so sending happens in this listener after sendUnlock
        // has returned; with no connected node, nothing is sent.
        Wearable.getNodeClient(this.context).getConnectedNodes().addOnSuccessListener(nodes -> {
            for (Node node : nodes) {
                // Every node receives the same payload bytes, built once above.
                messages.sendMessage(node.getId(), "/unlock/attempt", payload);
            }
        });
        return Unit.INSTANCE;
    }
}
