/*
 * Reads and writes the handshake fields as big-endian ints at fixed offsets in a 64-byte buffer.
 * The socket ID is written both to the header word at 12 and to the field at 40, and reads use the
 * field at 40.
 */
package krc.packet;

/**
 * Handshake control packet. Fields after the 16-byte header, by offset:
 * <p/>
 * version (16), socket type (20), initial sequence number (24), maximum segment size (28),
 * flow window size (32), connection type (36), socket ID (40), SYN cookie (44), peer IP (48, 16 bytes).
 */
public class Handshake extends ControlPacket {

    public Handshake() {
        // Allocates its own zeroed 64-byte buffer.
        super(new byte[64], 0, 64);
    }

    public Handshake(byte[] data) {
        super(data, 0, 64);
    }

    public static int readMss(byte[] data) {
        return readInt(data, 28);
    }

    public static int readFlowWindow(byte[] data) {
        return readInt(data, 32);
    }

    public static int readConnType(byte[] data) {
        return readInt(data, 36);
    }

    public static byte[] readPeerIp(byte[] data) {
        // Returns a fresh 16-byte copy, so changing it leaves the packet unchanged.
        byte[] peerIp = new byte[16];
        System.arraycopy(data, 48, peerIp, 0, peerIp.length);
        return peerIp;
    }

    public int getInitSeq() {
        return readInt(data, 24);
    }

    public void setVersion(int version) {
        writeInt(data, 16, version);
    }

    public void setSockType(int sockType) {
        writeInt(data, 20, sockType);
    }

    public void setInitSeq(int initSeq) {
        writeInt(data, 24, initSeq);
    }

    public void setMss(int mss) {
        writeInt(data, 28, mss);
    }

    public void setFlowWindow(int flowWindow) {
        writeInt(data, 32, flowWindow);
    }

    public void setConnType(int connType) {
        writeInt(data, 36, connType);
    }

    public void setSynCookie(int synCookie) {
        writeInt(data, 44, synCookie);
    }

    public void setPeerIp(byte[] peerIp) {
        // peerIp must be at most 16 bytes long to fit inside the 64-byte buffer.
        System.arraycopy(peerIp, 0, data, 48, peerIp.length);
    }

    @Override
    public int getSocketId() {
        return readInt(data, 40);
    }

    @Override
    public void setSocketId(int socketId) {
        // Writes the header copy through ControlPacket, which also clears its cache, and then
        // writes the handshake field.
        super.setSocketId(socketId);
        writeInt(data, 40, socketId);
    }
}
