package app.launcher;

import h2.j_2;

import java.util.UUID;

/**
 * Kind 0 yields a fresh random UUID string on every call; any other kind yields null.
 */
public final class UuidSupplier extends j_2 implements g2.a_2 {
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
