package krc.packet;

import java.nio.IntBuffer;

/**
 * Encodes lost sequence numbers as NAK loss entries: one 4-byte entry per sequence number, the
 * form NakPacket.readLossList reads back.
 */
public class LossEncoder {

    public static IntBuffer encode(int[] seqs, int offset, int length) {
        return IntBuffer.wrap(seqs, offset, length);
    }
}
