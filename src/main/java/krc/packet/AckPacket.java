/*
 * Wraps a 40-byte ACK control packet and reads and writes its fields as big-endian ints at fixed
 * offsets in the shared buffer. Three fields are cached, and a cached value of 0 means the field
 * has not been read yet, so a field that really holds 0 is read again on every call. Each setter
 * clears its cache so that the next getter reads the new bytes.
 */
package krc.packet;

/**
 * ACK control packet (type 2). After the header it carries the acknowledged sequence number, RTT, RTT variance,
 * available buffer size, receiving rate and link capacity.
 */
public class AckPacket extends ControlPacket {

    private int cachedSeqNumber;
    private int cachedAckSequenceNumber;
    private int cachedRtt;

    /**
     * The buffer must hold at least 40 bytes, because the getters and setters reach up to offset
     * 36.
     */
    public AckPacket(byte[] data) {
        super(data, 0, 40);
        // Writing the type overwrites whatever the first header word held.
        setType(2);
    }

    /**
     * This ACK's own sequence number, in the header sequence field at offset 4; the ACK-2 reply
     * names it, and the history matches the two.
     */
    public static int readSeqNumber(byte[] data) {
        return readInt(data, 4);
    }

    /**
     * The acknowledged data sequence number, the first field after the header.
     */
    public static int readAckSequenceNumber(byte[] data) {
        return readInt(data, 16);
    }

    /**
     * Average RTT
     */
    public static int readRtt(byte[] data) {
        return readInt(data, 20);
    }

    /**
     * RTT variance
     */
    public static int readRttVar(byte[] data) {
        return readInt(data, 24);
    }

    public static int readAvailableBufferSize(byte[] data) {
        return readInt(data, 28);
    }

    public static int readReceivingRate(byte[] data) {
        return readInt(data, 32);
    }

    public static int readLinkCapacity(byte[] data) {
        return readInt(data, 36);
    }

    public int getSeqNumber() {
        // This cache is separate from the header cache in ControlPacket, and setSeqNumber clears
        // both.
        if (cachedSeqNumber == 0) {
            cachedSeqNumber = readSeqNumber(data);
        }
        return cachedSeqNumber;
    }

    public void setSeqNumber(int seqNumber) {
        setSequenceNumber(seqNumber);
        // Clearing forces the next getSeqNumber to read offset 4, which setSequenceNumber has just
        // written.
        cachedSeqNumber = 0;
    }

    public int getAckSequenceNumber() {
        if (cachedAckSequenceNumber == 0) {
            cachedAckSequenceNumber = readAckSequenceNumber(data);
        }
        return cachedAckSequenceNumber;
    }

    public void setAckSequenceNumber(int ackSequenceNumber) {
        writeInt(data, 16, ackSequenceNumber);
        cachedAckSequenceNumber = 0;
    }

    public int getRtt() {
        if (cachedRtt == 0) {
            cachedRtt = readRtt(data);
        }
        return cachedRtt;
    }

    public void setRtt(int rtt) {
        writeInt(data, 20, rtt);
        cachedRtt = 0;
    }

    public int getRttVar() {
        // RTT variance and the fields after it are not cached, so each call reads the buffer.
        return readRttVar(data);
    }

    public void setRttVar(int rttVar) {
        writeInt(data, 24, rttVar);
    }

    public int getAvailableBufferSize() {
        return readAvailableBufferSize(data);
    }

    public void setAvailableBufferSize(int availableBufferSize) {
        writeInt(data, 28, availableBufferSize);
    }

    public int getReceivingRate() {
        return readReceivingRate(data);
    }

    public void setReceivingRate(int receivingRate) {
        writeInt(data, 32, receivingRate);
    }

    public int getLinkCapacity() {
        return readLinkCapacity(data);
    }

    public void setLinkCapacity(int linkCapacity) {
        writeInt(data, 36, linkCapacity);
    }

    public String toString() {
        // Built from the getters, so printing a packet can fill the caches.
        return "Ack{" +
                "sequenceNumber=" + getSeqNumber() +
                ", type=" + getType() +
                ", timestamp=" + getTimestamp() +
                ", socketID=" + getSocketId() +
                ", ackSequenceNumber=" + getAckSequenceNumber() +
                ", RTT=" + getRtt() +
                ", RTTVar=" + getRttVar() +
                ", availableBufferSize=" + getAvailableBufferSize() +
                ", receivingRate=" + getReceivingRate() +
                ", linkCapacity=" + getLinkCapacity() +
                '}';
    }
}
