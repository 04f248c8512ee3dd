/*
 * Registers a result callback under a key each time it is invoked, and returns a kind 0
 * LauncherInitTask bound to the same LauncherHolder. It first records the factory and callback in
 * the launcher's e_3 map. It then delivers any result already waiting under that key. Last, it
 * stores a new k_2 in the holder so the returned task can find it.
 */
package app.launcher;

import E.i_2;

import android.os.Bundle;

import e.k_2;
import e.l_2;

import h2.j_2;

import java.util.LinkedHashMap;

import u.C_2;
import u.W_2;

public final class LauncherSetup extends j_2 implements g2.c_2 {
    public final LauncherHolder holder;
    public final l_2 launcher;
    public final String key;
    public final f.d_2 factory;
    public final W_2 scope;

    public LauncherSetup(LauncherHolder holder, l_2 launcher, String key, f.d_2 factory, W_2 scope) {
        super(1);
        this.holder = holder;
        this.launcher = launcher;
        this.key = key;
        this.factory = factory;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object obj) {
        C_2 effectScope = (C_2) obj;
        i_2 callback = new i_2(this.scope, 3);
        f.d_2 factory = this.factory;
        l_2 launcher = this.launcher;
        launcher.getClass();
        String key = this.key;
        h2.i_2.e(key, "key");
        launcher.c(key);
        launcher.e_3.put(key, new e.f_2(factory, callback));
        LinkedHashMap pendingResults = launcher.f;
        // A pending result is removed before delivery, so a later registration under this key does
        // not receive it again.
        if (pendingResults.containsKey(key)) {
            Object pending = pendingResults.get(key);
            pendingResults.remove(key);
            callback.b(pending);
        }
        Bundle bundle = launcher.g;
        e.b_2 savedResult = (e.b_2) a.a_2.Y(bundle, key);
        // A result kept in the saved bundle follows the same rule: it is removed from the bundle,
        // converted through the factory, then delivered.
        if (savedResult != null) {
            bundle.remove(key);
            callback.b(factory.c(savedResult.c, savedResult.b));
        }
        k_2 registered = new k_2(launcher, key, factory);
        LauncherHolder launcherHolder = this.holder;
        launcherHolder.launcher = registered;
        return new LauncherInitTask(launcherHolder, 0);
    }
}
