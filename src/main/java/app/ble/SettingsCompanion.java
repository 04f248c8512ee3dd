package app.ble;

public final class SettingsCompanion {
}
