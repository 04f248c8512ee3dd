/*
 * Runs a deferred action chosen by kind: kind 0 treats holder as a LauncherHolder and works on its
 * launcher, and any other kind treats holder as a w0_2 and invokes its a.
 */
package app.launcher;

import T1.n_2;

import e.k_2;

import e0.w0_2;

import u.B_2;

public final class LauncherInitTask implements B_2 {
    public final int kind;
    public final Object holder;

    public LauncherInitTask(Object holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    // Kind 0 unregisters the held launcher; any other kind runs the held callback.
    @Override
    public final void a() {
        switch (this.kind) {
            case 0:
                k_2 launcher = ((LauncherHolder) this.holder).launcher;
                // unit stays null only when no launcher was stored, and that is what triggers the
                // exception below, so a kind 0 task must run after LauncherSetup has filled the
                // holder.
                n_2 unit = null;
                if (launcher != null) {
                    launcher.a.d(launcher.b);
                    unit = n_2.a;
                }
                if (unit == null) {
                    throw new IllegalStateException("Launcher has not been initialized");
                }
                return;
            default:
                ((w0_2) this.holder).a.invoke();
                return;
        }
    }
}
