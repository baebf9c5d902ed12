/*
 * Fixed-size set of lost sequence numbers that records, for each one, when it was last reported
 * and how often, and uses this to decide which losses are due for another report. A slot holding 0
 * is free, so every lookup treats 0 as empty and a sequence number of 0 cannot be stored.
 * getExpired returns the entries whose waiting time has elapsed; that time grows with each update.
 */
package krc.history;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.NoSuchElementException;
import krc.util.IntArrays;

/**
 * Stores sequence numbers of lost packets for NAKs until they are removed.
 */
public class LossList {

    /** Size of the loss list. */
    private int size;
    /** Sequence numbers array. */
    private final int[] seqs;
    /** Timestamps of sequence number packets. */
    private final long[] timestamps;
    /** NAK count of given loss sequence number. */
    private final int[] counts;
    /** Buffer for expired seq. */
    private final IntBuffer buffer;

    public LossList(int capacity) {
        seqs = new int[capacity];
        timestamps = new long[capacity];
        counts = new int[capacity];
        buffer = IntBuffer.allocate(capacity);
    }

    public synchronized void add(int seq) {
        // Duplicates are ignored, and if no free slot is left the number is dropped without error.
        if (IntArrays.indexOf(seqs, seq) < 0) {
            final int index = IntArrays.indexOf(seqs, 0);
            if (index >= 0) {
                seqs[index] = seq;
                timestamps[index] = System.currentTimeMillis();
                // Starting at 2 means the first expiry comes two intervals after the loss is
                // added.
                counts[index] = 2;
                size++;
            }
        }
    }

    public synchronized void update(int seq, long timestamp) {
        final int index = IntArrays.indexOf(seqs, seq);
        if (index >= 0) {
            timestamps[index] = timestamp;
            // Each report adds one interval to the wait before the next expiry.
            counts[index]++;
        }
    }

    public synchronized boolean isEmpty() {
        return size == 0;
    }

    public synchronized int getFirst() {
        int index = -1;
        int minSeq = -1;
        for (int j = 0; j < seqs.length; j++) {
            // Only positive values count, so free slots and negative numbers are skipped; the
            // smallest remaining value is returned, and NoSuchElementException is thrown if there
            // is none.
            if (seqs[j] > 0){
                if (minSeq == -1){
                    minSeq = seqs[j];
                    index = j;
                } else {
                    if (minSeq > seqs[j]) {
                        minSeq = seqs[j];
                        index = j;
                    }
                }
            }
        }
        if (index < 0) throw new NoSuchElementException();
        return minSeq;
    }

    public synchronized void remove(int seq) {
        final int index = IntArrays.indexOf(seqs, seq);
        if (index > -1) {
            seqs[index] = 0;
            size--;
        }
    }

    public synchronized int[] getExpired(int interval) {
        final int[] expired;
        int count = 0;
        final long currentTimeMillis = System.currentTimeMillis();
        // Collect the expired sequence numbers
            ((Buffer) buffer).clear();
            for (int j = 0; j < seqs.length; j++) {
                if (seqs[j] != 0) {
                    // Example: an entry added at 1000 ms with count 2 and interval 50 expires from
                    // 1100 ms; after update(seq, 1200) the count is 3 and it expires from 1350 ms.
                    if (timestamps[j] + (counts[j] * interval) <= currentTimeMillis) {
                        buffer.put(seqs[j]);
                    }
                }
            }
            ((Buffer) buffer).flip();
            // buffer has the same capacity as seqs, so put cannot overflow, and after flip
            // remaining() equals the number of entries collected.
            expired = new int[buffer.remaining()];
            while (buffer.hasRemaining()) {
                expired[count] = buffer.get();
                count++;
            }
        // Sort the expired sequence numbers from lowest to highest
        Arrays.sort(expired);

        return expired;
    }
}
