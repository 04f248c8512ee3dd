/*
 * Receives the reader's direct verdict and posts an immediate GATT teardown. It maps the reader's
 * message to a short reason, then publishes Unlocked or AccessDenied through updateState. Matching
 * runs in a fixed order: the re-enroll prefix, then the not-found, expired and hold keywords, then
 * the raw text with a provider prefix removed. A denial with no message waits 2500 ms before being
 * reported.
 */
package app.ble;

import android.os.Handler;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import timber.log.Timber;

public final class VerdictHandler implements Function2<Object, Object, Object> {
    public final BleReader owner;
    public final ReaderGattManager manager;

    public VerdictHandler(BleReader owner, ReaderGattManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    public final Object invoke(Object obj, Object obj2) {
        boolean granted = ((Boolean) obj).booleanValue();
        String message = (String) obj2;
        Timber.Forest.i("BLE-direct verdict arrived: granted=" + granted + " msg=\"" + message + "\"");
        BleReader bleReader = this.owner;
        Handler handler = bleReader.mainHandler;
        // Kind 0 disconnect is posted before the message is interpreted, so the link closes
        // whatever state follows.
        handler.post(new DisconnectTask(bleReader, this.manager, 0));
        if (message == null || message.length() == 0) {
            message = null;
        } else {
            String lowerCase = message.toLowerCase(Locale.ROOT);
            // Only the first 14 characters of the revocation text are compared, case-sensitively,
            // with the trimmed message. Any message starting with that prefix becomes
            // device_revoked.
            if (StringsKt.trim((CharSequence) message).toString().startsWith(StringsKt.take("Access removed - re-enroll in Settings", 14))) {
                message = "device_revoked";
            } else if (StringsKt.contains(lowerCase, "not found", false) || StringsKt.contains(lowerCase, "604", false)) {
                message = "Member not found";
            } else if (StringsKt.contains(lowerCase, "expired", false)) {
                message = "Membership expired";
            } else if (StringsKt.contains(lowerCase, "suspend", false) || StringsKt.contains(lowerCase, "frozen", false) || StringsKt.contains(lowerCase, "hold", false)) {
                message = "Membership on hold";
            } else {
                String stripped = StringsKt.replace(StringsKt.replace(message, "Blocked by provider :", "", false), "Blocked by provider:", "", false);
                String trimmed = StringsKt.trim((CharSequence) stripped).toString();
                // For example, "Blocked by provider: Late" becomes "Late". If nothing is left, the
                // original untrimmed message is kept.
                if (trimmed.length() != 0) {
                    message = trimmed;
                }
            }
        }
        // A grant is published even without a message. A denial is published at once only when a
        // message remains.
        if (granted || message != null) {
            bleReader.updateState(granted ? new UnlockedState(null) : new AccessDeniedState(message));
        } else {
            // message is null here only when the reader sent no name or an empty one. After 2500
            // ms, VerdictTimeoutTask kind 0 publishes AccessDenied with a null reason.
            handler.postDelayed(new VerdictTimeoutTask(this.owner, 0), 2500L);
        }
        return Unit.INSTANCE;
    }
}
