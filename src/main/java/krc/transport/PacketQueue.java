package krc.transport;

import krc.packet.DataPacket;

/**
 * Network packet pool with fixed capacity, each packet backed by a byte
 * buffer of specific size.
 *
 */
public class PacketQueue extends BufferPool {

    /*
     * Max pool capacity.
     */
    private final int capacity;
    /*
     * Max packet size.
     */
    private final int packetSize;

    /**
     * Create fixed-size pool for network's packets
     *
     * @param capacity queue capacity
     * @param packetSize packet size
     */
    public PacketQueue(int capacity, int packetSize) {
        this.capacity = capacity;
        this.packetSize = packetSize;
    }

    /**
     * Pull data packet wrapper, creating a new one while below capacity
     *
     * @return data packet wrapper
     */
    public DataPacket acquirePacket() {

        // Grows by one new buffer per call until capacity, then reuses buffers round-robin:
        // capacity 2 gives A, B, A, B. Capacity 0 always yields null.
        if (size() < capacity) {
            super.add(new DataPacket(new byte[packetSize]));
        }

        return (DataPacket) super.next();
    }

    @Override
    public Object next() {
        // Routes plain pool access through the capacity logic as well.
        return acquirePacket();
    }
}
