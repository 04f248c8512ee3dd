/*
 * Immutable holder for one answer after it has been split: the card, the result word and the
 * optional reason, each kept as given.
 */
package messaging;

/**
 * The phone's answer to a relayed attempt: card|result[|reason].
 */
public final class UnlockResult {
    public final String card;
    public final String result;
    public final String reason;

    public UnlockResult(String card, String result, String reason) {
        this.card = card;
        this.result = result;
        this.reason = reason;
    }
}
