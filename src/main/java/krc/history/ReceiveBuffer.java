/*
 * Fixed-capacity store of received data packets keyed by sequence number, with 0 marking a free
 * slot. add inserts or replaces a packet, contains and remove look packets up, and size counts the
 * occupied slots.
 */
package krc.history;

import krc.packet.DataPacket;
import krc.util.IntArrays;

public class ReceiveBuffer {

    /** Max size of the receive buffer. */
    private final int capacity;
    /** Size of the receive buffer. */
    private int size;
    /** Sequence number array. */
    private final int[] seqs;
    /** Packet array. */
    private final DataPacket[] packets;

    public ReceiveBuffer(int capacity) {
        this.capacity = capacity;
        seqs = new int[capacity];
        packets = new DataPacket[capacity];
    }

    public synchronized int getSize() {
        return size;
    }

    public synchronized void add(int seq, DataPacket packet){
        // The capacity check runs first, so when the buffer is full even replacing a stored number
        // throws IllegalStateException.
        if (size < this.capacity) {
            int index = IntArrays.indexOf(seqs, seq);
            // A number already stored keeps its slot and does not change size; a new number takes
            // the first free slot.
            if (index < 0){
                index = IntArrays.indexOf(seqs, 0);
                size++;
            }
            seqs[index] = seq;
            packets[index] = packet;
        } else {
            throw new IllegalStateException("Not enough capacity.");
        }
    }

    public synchronized boolean contains(int seq) {
        return IntArrays.indexOf(seqs, seq) > -1;
    }

    public synchronized DataPacket remove(int seq) {
        final DataPacket packet;
        final int index = IntArrays.indexOf(seqs, seq);
        if (index > -1) {
            seqs[index] = 0;
            size--;
            packet = packets[index];
        } else {
            packet = null;
        }
        return packet;
    }
}
