/*
 * Wraps a data packet whose header fields are read straight from the buffer on each call, with no
 * caching, and orders packets by signed sequence number.
 */
package krc.packet;

/**
 * Data packet: sequence number at offset 0, timestamp at 8, socket ID at 12 and the payload from offset 16.
 * Packets are ordered by sequence number.
 */
public class DataPacket extends Packet implements Comparable {

    public DataPacket(byte[] data) {
        super(data, 0, 16);
    }

    public static int readSeqNumber(byte[] data) {
        return readInt(data, 0);
    }

    public static int readTimestamp(byte[] data) {
        return readInt(data, 8);
    }

    public int getSeqNumber() {
        return readSeqNumber(data);
    }

    public int compareSeq(DataPacket o) {
        // Uses signed comparison, so 5 sorts before 7 and any negative number sorts before every
        // positive one.
        return getSeqNumber() > o.getSeqNumber() ? 1 : getSeqNumber() < o.getSeqNumber() ? -1 : 0;
    }

    public void setSeqNumber(int seqNumber) {
        writeInt(data, 0, seqNumber);
    }

    public void setPayload(byte[] payload, int offset, int length) {
        // The length becomes header plus payload, so 100 payload bytes give 116; the buffer must
        // be at least that long, or arraycopy throws ArrayIndexOutOfBoundsException.
        setLength(length + 16);
        System.arraycopy(payload, offset, data, 16, length);
    }

    public int getTimestamp() {
        return readTimestamp(data);
    }

    public void setTimestamp(int timestamp) {
        writeInt(data, 8, timestamp);
    }

    public int getSocketId() {
        return readInt(data, 12);
    }

    public int compareTo(Object o) {
        // Throws ClassCastException unless it is given a DataPacket.
        return compareSeq((DataPacket) o);
    }

    public String toString() {
        return "DataPacket{" +
                "sequenceNumber=" + getSeqNumber() +
                ", timestamp=" + getTimestamp() +
                ", socketID=" + getSocketId() +
                ", payloadSize=" + (getLength() - 16) +
                '}';
    }
}
