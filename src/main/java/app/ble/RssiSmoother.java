package app.ble;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

/** Median-of-N (drop BLE spikes) + 700ms frame-rate-independent EMA. */
public final class RssiSmoother {

    // A small median window of maxSamples beacons drops individual BLE spikes
    // before they reach the EMA; the EMA then smooths the remaining beacon noise.
    public final long   timeConstantMs = 700L;   // 700 ms — EMA convergence time
    public final int    maxSamples = 5;          // 5 beacon reads in the median window
    public final long   maxAgeMs = 2000L;        // 2000 ms — samples older than this are purged

    public final ArrayDeque<Pair<Long, Integer>> samples = new ArrayDeque<>();
    public int median;
    public Double smoothedValue;  // kept as double for sub-dB precision
    public int smoothedRounded;
    public long lastTimeMs;

    /**
     * The new sample is added before trimming, so it is always kept. At most 5 samples remain, and
     * none is more than 2000 ms older than timeMillis.
     */
    public void addSample(int rssi, long timeMillis) {
        samples.addLast(new Pair<>(timeMillis, rssi));
        while (samples.size() > maxSamples) samples.removeFirst();
        while (!samples.isEmpty() && timeMillis - samples.first().getFirst() > maxAgeMs) {
            samples.removeFirst();
        }

        List<Integer> rssis =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(samples, 10));
        for (Pair<Long, Integer> s : samples) rssis.add(s.getSecond());
        List<Integer> sorted = CollectionsKt.sorted(rssis);
        // For an even count this takes the lower median: with 4 samples, index (4-1)/2 = 1 picks
        // the second smallest.
        median = sorted.get((sorted.size() - 1) / 2);

        // The first call uses dt = timeConstantMs. The 1 ms floor keeps afterDt positive when
        // timestamps repeat or go backwards.
        long elapsedMs = (lastTimeMs == 0L) ? timeConstantMs
                : Math.max(1L, timeMillis - lastTimeMs);
        lastTimeMs = timeMillis;

        // Frame-rate-independent EMA.
        // afterDt = 1 - exp(-dt / timeConstantMs)
        double afterDt = 1 - Math.exp(-(double) elapsedMs / timeConstantMs);
        // Start from the median on the first run; afterwards keep the running
        // double so sub-dB precision is not lost between updates.
        double prev = smoothedValue != null ? smoothedValue : (double) median;
        // For example, dt = 100 ms gives afterDt ≈ 0.133, so the value moves about 13% of the way
        // toward the median.
        smoothedValue = prev + afterDt * (median - prev);
        if (Double.isNaN(smoothedValue)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        smoothedRounded = smoothedValue > Integer.MAX_VALUE ? Integer.MAX_VALUE
                : smoothedValue < Integer.MIN_VALUE ? Integer.MIN_VALUE
                : (int) Math.round(smoothedValue);
    }
}
