/*
 * Nothing here reacts on its own, unlike a live peripheral: tests step it by hand. advertise
 * pushes one scan result, acceptConnections serves each new GATT link once, and answer replies to
 * the latest CMD write, all synchronously on the calling thread.
 */
package reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the door reader, a BLE peripheral, built on Robolectric's Bluetooth shadows. It
 * advertises the reader service at an RSSI the caller picks, serves its GATT service to the
 * watch's connection, and answers the credential written to CMD: a code that checks against the
 * binding and seed it was given is granted (0x34, then the 0x38 release); anything else is denied
 * with denyMessage on DATA followed by 0x35. A silent reader accepts the write and never answers.
 */
public final class DoorReader {
    public static final UUID SERVICE = UUID.fromString("6e570001-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    public static final UUID CMD = UUID.fromString("6e570002-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    public static final UUID NOTIFY = UUID.fromString("6e570003-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    public static final UUID DATA = UUID.fromString("6e570004-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final String bindingId;
    public final String seedHex;
    public String denyMessage = "Access denied";
    public boolean silent;
    /** Every credential written to CMD, as text. */
    public final List<String> written = new ArrayList<>();
    private final Set<BluetoothGatt> served = new HashSet<>();
    private final Map<BluetoothGatt, byte[]> answered = new HashMap<>();
    private long lastCounter;

    public DoorReader(Context context, String address, String bindingId, String seedHex) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.device = adapter.getRemoteDevice(address);
        this.bindingId = bindingId;
        this.seedHex = seedHex;
    }

    /** Delivers one advertisement to every scan the watch has running. */
    public void advertise(Context context, int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ScanResult result = new ScanResult(this.device, ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private byte[] advertisement() {
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(17); out.write(0x07); out.write(uuid.array(), 0, 16);
        return out.toByteArray();
    }

    /**
     * Accepts each new GATT connection the watch opened to this reader: offers the reader service
     * and reports the link up. Call it after the watch's connect has been queued.
     */
    public void acceptConnections() {
        for (BluetoothGatt gatt : shadowOf(this.device).getBluetoothGatts()) {
            if (this.served.add(gatt)) {
                ShadowBluetoothGatt shadow = shadowOf(gatt);
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(CMD, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                for (UUID uuid : new UUID[] {NOTIFY, DATA}) {
                    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                    characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                    service.addCharacteristic(characteristic);
                    shadow.allowCharacteristicNotification(characteristic);
                }
                shadow.addDiscoverableService(service);
                shadow.notifyConnection(this.device.getAddress());
            }
        }
    }

    /** Answers the latest write on each served connection (once per write). */
    public void answer() {
        for (BluetoothGatt gatt : this.served) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            byte[] bytes = shadow.getLatestWrittenBytes();
            BluetoothGattService service = gatt.getService(SERVICE);
            if (bytes == null || service == null || this.silent) {
                continue;
            }
            String credential = new String(bytes, StandardCharsets.UTF_8);
            if (this.answered.put(gatt, bytes) == bytes) {
                continue;
            }
            this.written.add(credential);
            BluetoothGattCallback callback = shadow.getGattCallback();
            if (accepts(credential)) {
                notify(gatt, callback, service.getCharacteristic(DATA), "Welcome".getBytes(StandardCharsets.UTF_8));
                notify(gatt, callback, service.getCharacteristic(NOTIFY), new byte[] {0x34});
                notify(gatt, callback, service.getCharacteristic(NOTIFY), new byte[] {0x38});
            } else {
                notify(gatt, callback, service.getCharacteristic(DATA), this.denyMessage.getBytes(StandardCharsets.UTF_8));
                notify(gatt, callback, service.getCharacteristic(NOTIFY), new byte[] {0x35});
            }
        }
    }

    private static void notify(BluetoothGatt gatt, BluetoothGattCallback callback, BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value goes straight to the watch's callback whether or not the watch has written the
        // CCCD, whereas a BLE peripheral only notifies clients that have subscribed.
        callback.onCharacteristicChanged(gatt, characteristic, value);
    }

    /** W + binding (lower case) + the 8-digit HOTP (HMAC-SHA256) of a counter past the last one used. */
    boolean accepts(String credential) {
        String prefix = "W" + this.bindingId.toLowerCase();
        if (!credential.startsWith(prefix)) {
            return false;
        }
        for (long counter = this.lastCounter + 1; counter <= this.lastCounter + 10; counter++) {
            if (credential.equals(prefix + hotp(counter))) {
                this.lastCounter = counter;
                return true;
            }
        }
        return false;
    }

    private String hotp(long counter) {
        try {
            byte[] key = new byte[this.seedHex.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(this.seedHex.substring(2 * i, 2 * i + 2), 16);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0F;
            int number = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF;
            return String.format("%08d", number % 100_000_000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
