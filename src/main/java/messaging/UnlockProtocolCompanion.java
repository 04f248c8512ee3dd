package messaging;

public final class UnlockProtocolCompanion {
}
