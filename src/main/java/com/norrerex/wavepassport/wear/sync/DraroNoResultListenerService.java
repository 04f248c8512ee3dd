/*
 * Turns unlock-result messages relayed to the watch into reader states. onMessageReceived ignores
 * every path except /unlock/result and parses the UTF-8 payload into an UnlockResult. It maps the
 * result word to a ScanState and hands that state to the injected reader, which must be a
 * BleReader. The state is applied only while the reader's reconnectPending flag is set; otherwise
 * it is logged and dropped as stale. The Hilt base class fills ble in onCreate.
 */
package com.norrerex.wavepassport.wear.sync;

import app.ble.AccessDeniedState;
import app.ble.BleReader;
import app.ble.ErrorState;
import app.ble.ReaderContract;
import app.ble.ScanState;
import ble.TimeoutState;
import app.ble.UnlockedState;

import messaging.UnlockResult;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.google.android.gms.wearable.MessageEvent;

import dagger.hilt.android.AndroidEntryPoint;



import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@AndroidEntryPoint
public final class DraroNoResultListenerService extends Hilt_DraroNoResultListenerService {
    public ReaderContract ble;

    public final ReaderContract getBle() {
        ReaderContract readerContract = this.ble;
        if (readerContract != null) {
            return readerContract;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ble");
        throw null;
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (!Intrinsics.areEqual(event.getPath(), "/unlock/result")) {
            return;
        }
        byte[] data = event.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        Object parseOutcome;
        // Payload format: card|result[|reason]
        try {
            // There is no split limit, so extra separators give extra parts. For example,
            // A12|granted yields no reason, while A12|DENIED|expired|x yields the reason expired
            // and the fourth part is ignored.
            List parts = StringsKt.split(new String(data, StandardCharsets.UTF_8), new char[]{'|'}, false, 0);
            // A payload without a separator gives one part and counts as unparseable.
            if (parts.size() < 2) {
                parseOutcome = null;
            } else {
                String card = (String) parts.get(0);
                String result = (String) parts.get(1);
                String extra = (String) (2 < parts.size() ? parts.get(2) : null);
                // An empty third part is treated like no reason.
                String reason = extra == null || extra.length() <= 0 ? null : extra;
                parseOutcome = new UnlockResult(card, result, reason);
            }
        } catch (Throwable e) {
            // A thrown parse error becomes a Result failure, which the check below turns into null.
            parseOutcome = ResultKt.createFailure(e);
        }
        UnlockResult parsed = (UnlockResult) (!(parseOutcome instanceof Result.Failure) ? parseOutcome : null);
        if (parsed == null) {
            Timber.Forest.w("Could not parse unlock result payload");
            return;
        }
        Timber.Forest log = Timber.Forest;
        String result = parsed.result;
        log.i("Watch received unlock result: card=" + parsed.card + " result=" + result);
        // Upper-casing with the root locale makes the match case-insensitive and independent of
        // the device language.
        String upperCase = result.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        String reason = parsed.reason;
        ScanState state;
        switch (upperCase) {
            case "DENIED":
                state = new AccessDeniedState(reason);
                break;
            case "GRANTED":
                state = new UnlockedState(reason);
                break;
            case "TIMEOUT":
                state = TimeoutState.INSTANCE;
                break;
            default:
                // Any other word becomes an error state that carries the reason, or Unknown when
                // there is none. A TIMEOUT result drops its reason.
                state = new ErrorState(reason == null ? "Unknown" : reason);
                break;
        }
        // The cast throws if the injected ReaderContract is some other implementation.
        BleReader bleReader = (BleReader) getBle();
        if (!bleReader.reconnectPending) {
            log.i("dropped stale relay result (" + state + ") — no attempt awaiting a cloud relay");
        } else {
            bleReader.updateState(state);
        }
    }

    public final void setBle(ReaderContract readerContract) {
        Intrinsics.checkNotNullParameter(readerContract, "<set-?>");
        this.ble = readerContract;
    }
}
