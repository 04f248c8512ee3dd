/*
 * Tests feed the watch events from dataChanged and message and then inspect putItems and
 * sentMessages. Both lists are static and shared by every client that ShadowWearable hands out, so
 * reset must run between tests.
 */
package phone;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the companion phone and Google Play services' Data Layer, which Robolectric cannot
 * run. It builds the events the watch's listener services receive (/credential, /ble-settings
 * data items, /unlock/result messages) and records what the watch puts and sends (the
 * /wear-device-model item, /unlock/attempt messages). ShadowWearable hands the watch these
 * clients and ShadowDataEventBuffer lets its events be built; robolectric.properties installs both.
 */
public final class PhoneDataLayer {
    public static final String PHONE_NODE = "phone-node";
    /** Items the watch put, in order. */
    public static final List<PutDataRequest> putItems = new CopyOnWriteArrayList<>();
    /** Messages the watch sent, in order. */
    public static final List<Message> sentMessages = new CopyOnWriteArrayList<>();

    public static final class Message {
        public final String nodeId;
        public final String path;
        public final String text;

        Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.text = new String(data, StandardCharsets.UTF_8);
        }
    }

    public static void reset() {
        putItems.clear();
        sentMessages.clear();
    }

    /** The data map of the last item the watch put on path, or null. */
    public static DataMap lastItem(String path) {
        for (int i = putItems.size() - 1; i >= 0; i--) {
            PutDataRequest request = putItems.get(i);
            if (path.equals(request.getUri().getPath())) {
                return DataMap.fromByteArray(request.getData());
            }
        }
        return null;
    }

    /** A buffer with one changed data item, as the phone's putDataItem delivers it. */
    public static DataEventBuffer dataChanged(String path, DataMap map) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putAll(map);
        PutDataRequest put = request.asPutDataRequest();
        Item item = new Item(Uri.parse("wear://" + PHONE_NODE + path), put.getData());
        return new Events(Collections.singletonList(new Event(DataEvent.TYPE_CHANGED, item)));
    }

    /** A message from the phone. */
    public static MessageEvent message(String path, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return new MessageEvent() {
            // Every message built here reports request id 1, while events from the real data layer
            // carry ids the service assigns.
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public String getSourceNodeId() { return PHONE_NODE; }
            @Override public byte[] getData() { return data; }
        };
    }

    static final class Item implements DataItem {
        final Uri uri;
        byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override public Uri getUri() { return this.uri; }
        @Override public byte[] getData() { return this.data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        /**
         * freeze hands back this same mutable item, whereas the real Freezable contract returns an
         * immutable copy.
         */
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    static final class Event implements DataEvent {
        final int type;
        final DataItem item;

        Event(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override public int getType() { return this.type; }
        @Override public DataItem getDataItem() { return this.item; }
        @Override public DataEvent freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    static final class Events extends DataEventBuffer {
        final List<DataEvent> events;

        Events(List<DataEvent> events) {
            super(null);
            this.events = events;
        }

        @Override public Iterator<DataEvent> iterator() { return this.events.iterator(); }
        @Override public int getCount() { return this.events.size(); }
    }

    static final class Data extends DataClient {
        Data(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            // The put is only recorded, and the task is already complete. Nothing is stored in or
            // synced through a data layer, unlike the real client.
            putItems.add(request);
            return Tasks.forResult(new Item(request.getUri(), request.getData()));
        }

        /**
         * Every other operation throws UnsupportedOperationException instead of reaching the data
         * layer, so watch code that reads items back or registers a live listener fails here.
         */
        @Override public Task<Void> addListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Integer> deleteDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<Integer> deleteDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItem> getDataItem(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems() { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { throw new UnsupportedOperationException(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
    }

    static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            sentMessages.add(new Message(nodeId, path, data));
            // The task resolves at once to the running count of recorded messages (1 for the first
            // send), not to a service-assigned id. The node id is never checked against connected
            // nodes.
            return Tasks.forResult(sentMessages.size());
        }

        @Override public Task<Void> addListener(OnMessageReceivedListener listener) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService service, String path) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService service, String path, String nodeId) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnMessageReceivedListener listener) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeRpcService(RpcService service) { throw new UnsupportedOperationException(); }
        @Override public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) { throw new UnsupportedOperationException(); }
    }

    static final class Nodes extends NodeClient {
        Nodes(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            // This always reports exactly one nearby node with the fixed id, so a disconnected
            // phone cannot be simulated through this client.
            Node phone = new Node() {
                @Override public String getDisplayName() { return "Phone"; }
                @Override public String getId() { return PHONE_NODE; }
                @Override public boolean isNearby() { return true; }
            };
            return Tasks.forResult(Collections.singletonList(phone));
        }

        @Override public Task<String> getCompanionPackageForNode(String nodeId) { throw new UnsupportedOperationException(); }
        @Override public Task<Node> getLocalNode() { throw new UnsupportedOperationException(); }
        @Override public Task<String> getNodeId(String address) { throw new UnsupportedOperationException(); }
    }

    /** The phone's events carry no DataHolder: the buffer's own constructor would read one. */
    @Implements(DataEventBuffer.class)
    public static class ShadowDataEventBuffer {
        @Implementation
        protected void __constructor__(DataHolder holder) {
        }
    }

    /** Hands the watch the stand-in clients in place of Play services' own. */
    @Implements(Wearable.class)
    public static class ShadowWearable {
        @Implementation
        protected static DataClient getDataClient(Context context) {
            return new Data(context);
        }

        @Implementation
        protected static MessageClient getMessageClient(Context context) {
            return new Messages(context);
        }

        @Implementation
        protected static NodeClient getNodeClient(Context context) {
            return new Nodes(context);
        }
    }
}
