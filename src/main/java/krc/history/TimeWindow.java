package krc.history;

import java.util.Arrays;

/**
 * Records packet arrival times at the receiver side and computes the average packet arrival interval,
 * ignoring intervals far away from the median.
 */
public class TimeWindow {

    /**
     * Cached result, valid only while dirty is false.
     */
    private long avgInterval;

    /** Next write position. */
    private int writeIndex;
    /** Current record count. */
    private int count;
    /** True if records have been added but the intervals have not been calculated. */
    private boolean dirty = true;

    /** Max capacity. */
    private final int capacity;
    /** Packet sequence numbers. */
    private final int[] seqs;
    /** Packet arrival timestamps. */
    private final long[] times;
    /** Packet arrival intervals, sorted for the median. */
    private final long[] intervals;


    public TimeWindow(int capacity) {
        this.capacity = capacity;
        seqs = new int[capacity];
        times = new long[capacity];
        intervals = new long[capacity];
    }

    /**
     * Returns -1 before any record. The newest entry sits just behind writeIndex, wrapping to the
     * last slot.
     */
    public synchronized long getLastArrival() {
        final long result;
        if (count == 0) {
            result = -1;
        } else {
            int lastIndex = writeIndex - 1;
            if (lastIndex < 0) {
                lastIndex += capacity;
            }
            result = times[lastIndex];
        }
        return result;
    }

    /**
     * Once full, the oldest slot is overwritten and count stays at capacity. Times are
     * System.nanoTime values.
     */
    public synchronized void record(int seq){
        if (count < capacity) {
            count++;
        }
        seqs[writeIndex] = seq;
        times[writeIndex] = System.nanoTime();
        if (++writeIndex == capacity) writeIndex = 0;
        if (!dirty) dirty = true;
    }

    /**
     * Computes the average of the arrival intervals that lie within a factor of 8 of the median.
     *
     * @return the average interval in nanoseconds, 0 if fewer than 8 intervals qualify or fewer than two
     *         arrivals were recorded
     */
    public long computeAvgInterval() {
        long result = 0;
        int k = 0;
        synchronized (this) {
            if (!dirty) {
                result = avgInterval;
            } else {
                if (count >= 2) {
                    int numOfIntervals;
                    synchronized (this) {
                        numOfIntervals = 0;
                        // Intervals are taken between neighbouring records in arrival order, which
                        // starts at writeIndex once the ring has wrapped.
                        final int oldest = count < capacity ? 0 : writeIndex;
                        for (int i = 0; i < count - 1; i++) {
                            final long interval = times[(oldest + i + 1) % capacity] - times[(oldest + i) % capacity];
                            intervals[numOfIntervals++] = interval;
                        }
                    }
                    final long median;
                    // The median is the middle element, or the mean of the middle two, of the
                    // sorted intervals.
                    Arrays.sort(intervals, 0, numOfIntervals);
                    if (numOfIntervals % 2 == 0) {
                        median = (intervals[numOfIntervals / 2 - 1] + intervals[numOfIntervals / 2]) / 2;
                    } else {
                        median = intervals[(numOfIntervals - 1) / 2];
                    }
                    // Keeps intervals strictly between median/8 and median*8; with a median of
                    // 1000 that is 126 to 7999.
                    final long upper = median * 8;
                    final long lower = median / 8;
                    long sum = 0;
                    // This local shadows the count field, which keeps its value.
                    int count = 0;
                    for (; k < numOfIntervals; k++) {
                        if (intervals[k] < upper && intervals[k] > lower) {
                            count++;
                            sum += intervals[k];
                        }
                    }
                    // Cleared before returning, so later calls reuse avgInterval until record runs
                    // again.
                    dirty = false;
                    if (count < 8) {
                        this.avgInterval = 0;
                    } else {
                        this.avgInterval = sum / count;
                    }
                    result = this.avgInterval;
                }
            }
        }
        return result;
    }
}
