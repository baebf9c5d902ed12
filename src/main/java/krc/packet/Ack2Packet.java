/*
 * Builds an ACK-2 control packet over the first 16 bytes of the given buffer, marks it as type 6,
 * and exposes the header sequence field as the number of the ACK it answers.
 */
package krc.packet;

/**
 * ACK-2 control packet (type 6), carrying the sequence number of the acknowledged ACK.
 */
public class Ack2Packet extends ControlPacket {

    public Ack2Packet(byte[] data) {
        super(data, 0, 16);
        setType(6);
    }

    public static int readSeqNumber(byte[] data) {
        return readSequenceNumber(data);
    }

    public int getSeqNumber() {
        return getSequenceNumber();
    }

    public void setSeqNumber(int seqNumber) {
        setSequenceNumber(seqNumber);
    }

    public String toString() {
        return "Ack2{" +
                "sequenceNumber=" + getSeqNumber() +
                ",type=" + getType() +
                ", timestamp=" + getTimestamp() +
                ", socketID=" + getSocketId() +
                '}';
    }
}
