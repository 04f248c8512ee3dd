package messaging;

/**
 * The relay's message format between watch and phone.
 */
public final class UnlockProtocol {
    public static final UnlockProtocolCompanion Companion = new UnlockProtocolCompanion();
}
