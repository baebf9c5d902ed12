/*
 * Builds a keep-alive control packet over the first 16 bytes of the given buffer and sets its type
 * to 1 on construction.
 */
package krc.packet;

/**
 * Keep-alive control packet (type 1).
 */
public class KeepAlivePacket extends ControlPacket {

    public KeepAlivePacket(byte[] data) {
        super(data, 0, 16);
        setType(1);
    }

    public String toString() {
        return "Keepalive{" +
                "type=" + getType() +
                ", timestamp=" + getTimestamp() +
                ", socketID=" + getSocketId() +
                '}';
    }
}
