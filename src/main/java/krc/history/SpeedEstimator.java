package krc.history;

import java.nio.Buffer;
import java.nio.LongBuffer;
import java.util.Arrays;

/**
 * Holds the last 16 added values in a ring buffer and derives a median estimate from the middle of the buffer.
 * The estimate is recomputed only after new values have been added.
 */
public class SpeedEstimator {

    private long median;
    /**
     * 16 fixed slots. Slots not yet written hold 0 and still take part in the estimate.
     */
    private final LongBuffer values = LongBuffer.allocate(16);
    private boolean dirty = true;

    public synchronized long getMedian(){
        final long result;
        if (!dirty) result = this.median;
        else {
            long[] rateArray = new long[values.capacity()];
            System.arraycopy(values.array(), 0, rateArray, 0, values.capacity());
            Arrays.sort(rateArray);
            final long median;
            if (rateArray.length % 2 == 0) {
                // With 16 slots this averages the 8th and 9th smallest values, after narrowing
                // each to int.
                median = ((int) rateArray[rateArray.length / 2]
                        + (int) rateArray[rateArray.length / 2 - 1]) / 2;
            } else {
                median = (int) rateArray[rateArray.length / 2];
            }
            dirty = false;
            result = this.median = median;
        }
        return result;
    }

    public synchronized void add(long value){
        // When full, writing wraps back to slot 0, so the 17th value overwrites the first.
        if (!values.hasRemaining()){
            ((Buffer) values).position(0);
        }
        values.put(value);
        if (!dirty){
            dirty = true;
        }
    }
}
