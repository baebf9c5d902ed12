package krc.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * NAK control packet (type 3) carrying the sequence numbers of lost packets after the header.
 */
public class NakPacket extends ControlPacket {

    public NakPacket(byte[] data, int offset, int length) {
        super(data, offset, length);
        setType(3);
    }

    public static int[] readLossList(byte[] data, int offset, int length) {
        // One entry per 4 bytes after the header: a length of 28 gives 3 entries.
        int[] lossList = new int[(length - 16) / 4];
        for (int i = 0; i < lossList.length; i++) {
            lossList[i] = readInt(data, offset + 16 + i * 4);
        }
        return lossList;
    }

    /**
     * Appends a sequence number of a lost packet.
     *
     * @param seqNumber to report
     */
    public void addLoss(int seqNumber) {
        // Writes at index length of data and then grows length by 4. The array needs room for the
        // new entry.
        writeInt(data, length, seqNumber);
        length += 4;
    }

    public int[] getLossList() {
        return readLossList(data, offset, length);
    }

    public String toString() {
        List list = new ArrayList();
        int[] lossList = getLossList();
        for (int i = 0; i < lossList.length; i++) {
            list.add(lossList[i]);
        }
        return "Nak{" +
                "type=" + getType() +
                ", timestamp=" + getTimestamp() +
                ", socketID=" + getSocketId() +
                ", lossSequenceNumber=" + list +
                '}';
    }
}
