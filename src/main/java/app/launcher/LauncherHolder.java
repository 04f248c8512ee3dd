package app.launcher;

import e.k_2;

/**
 * Mutable slot shared by setup and disposal. It stays null until LauncherSetup stores a
 * registration.
 */
public final class LauncherHolder {
    public k_2 launcher;
}
