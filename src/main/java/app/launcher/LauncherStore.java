/*
 * Carries a LauncherHolder on top of e.d_2, so holders of this store can reach the shared launcher
 * slot.
 */
package app.launcher;

public final class LauncherStore extends e.d_2 {
    public final LauncherHolder holder;

    public LauncherStore(LauncherHolder launcherHolder) {
        this.holder = launcherHolder;
    }
}
