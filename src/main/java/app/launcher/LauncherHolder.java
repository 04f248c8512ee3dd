/*
 * Mutable slot that LauncherSetup fills and LauncherInitTask later reads back.
 */
package app.launcher;

import androidx.activity.result.ActivityResultLauncher;

public final class LauncherHolder {
    public ActivityResultLauncher launcher;
}
