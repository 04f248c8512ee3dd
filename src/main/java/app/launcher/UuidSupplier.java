/*
 * Zero-argument function whose result depends on kind: kind 0 returns a new random UUID string on
 * every call, and any other kind returns null. The two static instances cover these two cases.
 */
package app.launcher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.UUID;

public final class UuidSupplier extends Lambda implements Function0 {
    public static final UuidSupplier uuidSupplier = new UuidSupplier(0, 0);
    public static final UuidSupplier nullSupplier = new UuidSupplier(0, 1);
    public final int kind;

    public UuidSupplier(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return UUID.randomUUID().toString();
            default:
                return null;
        }
    }
}
