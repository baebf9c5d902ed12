/*
 * Base for control packets that gives typed access to the four header words. A cached 0 counts as
 * unread, so a field that holds 0 is read from the buffer on every call. Each setter writes the
 * bytes and then clears the matching cache.
 */
package krc.packet;

/**
 * Control packet: type at offset 0, sequence number at 4, timestamp at 8 and socket ID at 12.
 * Read values are cached until the field is written again.
 */
public class ControlPacket extends Packet {

    private int cachedType;
    private int cachedSequenceNumber;
    private int cachedTimestamp;
    private int cachedSocketId;

    public ControlPacket(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    public static int readType(byte[] data) {
        // Example: setType(2) stores 0x80020000; the arithmetic shift gives 0xFFFF8002, and the
        // mask keeps 2, dropping the flag bit and the sign bits.
        return (readInt(data, 0) >> 16) & 0x7FFF;  // first bit is always 1, chops it off
    }

    protected static int readSequenceNumber(byte[] data) {
        return readInt(data, 4);
    }

    public static int readTimestamp(byte[] data){
        return readInt(data, 8);
    }

    public static int readSocketId(byte[] data) {
        return readInt(data, 12);
    }

    public boolean equals(Object obj) {
        // Two control packets are equal when their sequence fields match, whatever their type or
        // other fields.
        return obj != null && (obj instanceof ControlPacket)
                && ((ControlPacket) obj).getSequenceNumber() == getSequenceNumber();
    }

    /**
     * @return the control packet type, without the control flag bit
     */
    public int getType() {
        if (cachedType == 0) {
            cachedType = readType(data);
        }
        return cachedType;
    }

    public void setType(int type) {
        // Sets the top bit as the control flag, puts the type in the next 15 bits and zeroes the
        // low 16 bits of the word.
        writeInt(data, 0, (0x8000 | type) << 16);
        cachedType = 0;
    }

    public int hashCode() {
        // Based on the identity hash of the backing array, not on its contents.
        int result = data != null ? data.hashCode() : 0;
        result += 161;
        return result;
    }

    protected int getSequenceNumber() {
        if (cachedSequenceNumber == 0) {
            cachedSequenceNumber = readSequenceNumber(data);
        }
        return cachedSequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        writeInt(data, 4, sequenceNumber);
        cachedSequenceNumber = 0;
    }

    public int getTimestamp() {
        if (cachedTimestamp == 0) {
            cachedTimestamp = readTimestamp(data);
        }
        return cachedTimestamp;
    }

    public void setTimestamp(int timestamp) {
        writeInt(data, 8, timestamp);
        cachedTimestamp = 0;
    }

    public int getSocketId() {
        if (cachedSocketId == 0) {
            cachedSocketId = readSocketId(data);
        }
        return cachedSocketId;
    }

    public void setSocketId(int socketId) {
        writeInt(data, 12, socketId);
        cachedSocketId = 0;
    }
}
