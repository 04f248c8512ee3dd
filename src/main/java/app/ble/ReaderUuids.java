/*
 * Fixed UUIDs of the door reader's GATT service and its three characteristics.
 */
package app.ble;

import java.util.UUID;

/** The door reader's GATT service and its characteristics. */
public final class ReaderUuids {
    /**
     * isTargetDevice accepts only advertisements listing this UUID.
     */
    public static final UUID SERVICE = UUID.fromString("6e570001-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    /** The credential is written here, without response. */
    public static final UUID CMD = UUID.fromString("6e570002-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    /** The verdict byte: 0x34 granted, 0x35 denied, 0x38 release. */
    public static final UUID NOTIFY = UUID.fromString("6e570003-7a3c-4d2b-9f1e-5c0b8a4d2e10");
    /** The reader's name or message text. */
    public static final UUID DATA = UUID.fromString("6e570004-7a3c-4d2b-9f1e-5c0b8a4d2e10");

    /**
     * A private constructor, because the class holds constants only.
     */
    private ReaderUuids() {
    }
}
