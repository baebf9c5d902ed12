package krc.packet;

/**
 * Base class of UDT packets: a byte buffer with a 16-byte header made of big-endian 32-bit fields.
 * Data packets carry the sequence number in the first field; control packets carry the control flag and
 * the control type there.
 **/
public abstract class Packet {
    /**
     * The packet reads and writes this array directly; setters change the caller's buffer.
     */
    protected byte[] data;
    int offset;
    int length;

    protected Packet(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Big-endian. The & 0xFF masks stop sign extension, so bytes 01 02 03 04 give 0x01020304.
     */
    static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | (b4 & 0xFF) << 0;
    }

    static int readInt(byte[] data, int offset) {
        return bytesToInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }

    /**
     * High byte first, mirroring bytesToInt.
     */
    static void writeInt(byte[] data, int index, int value) {
        data[index] = (byte) (value >> 24);
        data[index + 1] = (byte) (value >> 16);
        data[index + 2] = (byte) (value >> 8);
        data[index + 3] = (byte) value;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

}
