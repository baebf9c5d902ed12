/*
 * Orders data packets by ascending sequence number; compare casts both arguments, so anything
 * other than a DataPacket throws ClassCastException.
 */
package krc.transport;

import java.util.Comparator;

import krc.packet.DataPacket;

/**
 * Internal data packet comparator ordering packets by sequence number
 *
 */
class PacketComparator implements Comparator {

    public int compareSequence(DataPacket o1, DataPacket o2) {

        if (o1.getSeqNumber() == o2.getSeqNumber()) {
            return 0;
        }

        // Direct comparison gives the order without subtracting, so large opposite-sign numbers
        // cannot overflow.
        if (o1.getSeqNumber() < o2.getSeqNumber()) {
            return -1;
        }

        return 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareSequence((DataPacket) o1, (DataPacket) o2);
    }
}
