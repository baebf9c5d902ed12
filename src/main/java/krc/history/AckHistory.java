/*
 * Ring buffer of sent ACK packets that keeps, for each slot, the ACK's own sequence number, the
 * data sequence number it acknowledged and the wall-clock time it was recorded, so that a reply
 * can later be matched to its ACK and timed. add advances position and, once capacity is reached,
 * overwrites the oldest slot. The lookups search parallel arrays that share each slot index with
 * ackQueue. Every method except toString synchronizes on the instance.
 */
package krc.history;

import java.util.ArrayList;
import java.util.List;
import krc.packet.AckPacket;
import krc.util.IntArrays;

/**
 * Keeps a history of acknowledgements sent for ACK-2 lookup.
 *
 */
public class AckHistory {

    /**
     * Slot of the newest entry; it is -1 until the first add moves it to 0, and
     * getTimestampByAckSeq returns -1 while it is still -1.
     */
    private int position = -1;
    private final int capacity;
    private final List ackQueue;
    private final int[] sequenceIndex;
    private final int[] ackSequenceIndex;
    private final long[] timestampQueue;

    public AckHistory(int capacity) {
        this.capacity = capacity;
        this.ackQueue = new ArrayList(capacity);
        this.sequenceIndex = new int[capacity];
        this.ackSequenceIndex = new int[capacity];
        this.timestampQueue = new long[capacity];
    }

    public synchronized AckPacket getAck(int seq) {
        final int index = IntArrays.indexOf(sequenceIndex, seq);
        return index < 0 ? null : (AckPacket) ackQueue.get(index);
    }

    public synchronized void add(AckPacket ackPacket) {
        position++;
        // Wraps to slot 0, so with capacity 4 the fifth add overwrites the first entry.
        if (position == capacity) {
            position = 0;
        }
        // While the queue is filling, position equals the list size, so add appends at the end;
        // once it is full, set replaces the entry in place.
        if (ackQueue.size() < capacity) {
            ackQueue.add(position, ackPacket);
            sequenceIndex[position] = ackPacket.getSeqNumber();
            ackSequenceIndex[position] = ackPacket.getAckSequenceNumber();
            timestampQueue[position] = System.currentTimeMillis();
        } else {
            ackQueue.set(position, ackPacket);
            sequenceIndex[position] = ackPacket.getSeqNumber();
            ackSequenceIndex[position] = ackPacket.getAckSequenceNumber();
            timestampQueue[position] = System.currentTimeMillis();
        }
    }

    public synchronized boolean contains(int ackSeq) {
        boolean found = false;
        int i = 0;
        while (i < ackQueue.size()) {
            // Only the first ackQueue.size() slots are scanned, and filling is sequential, so
            // zeros in unfilled array slots are never matched.
            if (ackSequenceIndex[i] == ackSeq) {
                found = true;
                break;
            }
            i++;
        }
        return found;
    }

    public synchronized long getTimestamp(int seq) {
        final int index = IntArrays.indexOf(sequenceIndex, seq);
        return index < 0 ? -1 : timestampQueue[index];
    }

    public synchronized long getTimestampByAckSeq(int ackSeq) {
        long result = -1;
        if (position != -1) {
            int offset = Math.min(capacity, ackQueue.size()); // offset for search window (full or current)
            // Walks backwards from the newest slot so the most recent match wins; with capacity 4,
            // position 1 and a full queue it visits slots 1, 0, 3 and 2.
            for (int i = 0; i < offset; i++) {
                int pos;
                if (position >= i) {
                    pos = position - i;
                } else {
                    pos = capacity - i + position;
                }
                if (ackSeq == ackSequenceIndex[pos]) {
                    result = timestampQueue[pos];
                    break;
                }
            }
        }
        return result;
    }

    public String toString() {
        return "AckHistoryWindow{" +
                "capacity=" + capacity +
                ", ackQueue=" + ackQueue +
                ", sequenceIndex=" + sequenceIndex +
                ", ackSequenceIndex=" + ackSequenceIndex +
                ", timestampQueue=" + timestampQueue +
                ", position=" + position +
                '}';
    }
}
