/*
 * Builds a shutdown control packet over a 16-byte header and sets its type to 5; toString shows
 * the header sequence field as additional information.
 */
package krc.packet;

/**
 * Shutdown control packet (type 5).
 */
public class Shutdown extends ControlPacket {

    public Shutdown(byte[] data) {
        super(data, 0, 16);
        setType(5);
    }

    public String toString() {
        return "Shutdown{" +
                "type=" + getType() +
                ", additionalInfo=" + getSequenceNumber() +
                ", timestamp=" + getTimestamp() +
                ", socketID=" + getSocketId() +
                '}';
    }
}
