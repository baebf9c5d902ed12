package krc.transport;

import java.util.logging.Level;

import krc.packet.DataPacket;

/**
 * Data Packet task.
 */
class DataPacketProcessor implements Runnable {

    final Transport transport;

    DataPacketProcessor(Transport transport) {
        this.transport = transport;
    }

    /**
     * Runs until the channel closes, or until Transport.run interrupts it during teardown.
     */
    @Override
    public void run() {
        while (!transport.channel.isClosed()) {

            final DataPacket dataPacket;
            try {
                dataPacket = (DataPacket) transport.receivedQueue.take();
            } catch (InterruptedException ex) {
                // Data Packet Processor has been interrupted, just return.
                Thread.currentThread().interrupt();
                return;
            }

            // Initial sequence number not set yet.
            if (transport.largestRecvSeq == -1) {
                // Packets taken before setInitialSeqNo are dropped, not buffered, so the peer must
                // resend them.
                if (Transport.LOGGER.isLoggable(Level.FINE)) {
                    Transport.LOGGER.log(Level.FINE, "Initial sequence number not set yet, ignore data packets.");
                }
                continue;
            }

            // Below receiveSeq means the packet was already read. Window distance is taken as long
            // so seqNo - receiveSeq cannot overflow int.
            int seqNo = dataPacket.getSeqNumber();

            // If the packet is already buffered or already read, discard it
            if (transport.receiveBuffer.contains(seqNo)
                    || seqNo < transport.receiveSeq) {
                // Duplicate? peer sent duplicated packet?            
                if (Transport.LOGGER.isLoggable(Level.FINE)) {
                    Transport.LOGGER.log(Level.FINE,
                        // is already received, skip it.
                        String.format("%s is already received, skip it.", seqNo));
                }
                continue;
            }

            // If the packet lies beyond the receiving window, discard it
            if ((long) seqNo - transport.receiveSeq >= receiveWindowSize()) {
                if (Transport.LOGGER.isLoggable(Level.FINE)) {
                    Transport.LOGGER.log(Level.FINE,
                        String.format("%s is beyond the receiving window, skip it.", seqNo));
                }
                continue;
            }

            // exp reset
            if (transport.channel.sender != null 
                    && transport.channel.sender.getBufferedCount() == 0) { // empty buffer
                // The EXP timer is reset by data only when the sender has nothing buffered.
                transport.expTimer.reset(); // reset exp
            }

            // Write the data into the receiving queue			
            if (Transport.LOGGER.isLoggable(Level.FINE)) {
                Transport.LOGGER.log(Level.FINE, String.format("Data packet received: %s", dataPacket));
            }
            // The packet is buffered before loss bookkeeping, so a waiting reader can take it
            // right away.
            transport.receiveBuffer.add(dataPacket.getSeqNumber(), dataPacket);

            if (transport.largestRecvSeq == -1) {
                throw new RuntimeException("LRSN must not be -1.");
            }

            // record the packet interval time
            if (dataPacket.getSeqNumber() % 16 == 1 && transport.packetTimeWindow.getLastArrival() > -1) {
                // One gap sample is taken per 16 sequence numbers, in nanoseconds since the
                // previous arrival. It feeds the link capacity in AckTask. It must run before
                // record(), or lastArrival would already be this packet.
                transport.speedEstimator.add(
                    (int) (System.nanoTime() - transport.packetTimeWindow.getLastArrival()));
            }

            // record current packet arrival time
            transport.packetTimeWindow.record(dataPacket.getSeqNumber());

            /*
             * coordinate loss list must be aligned with receiving queue
             * this is done by remove arrived seqno.
             */
            synchronized (transport.lossList) {
                // Every number skipped is recorded as lost. For example, with largest 10 and an
                // arrival of 14, the loss list gets 11, 12 and 13.
                if (dataPacket.getSeqNumber() > transport.largestRecvSeq + 1) {
                    // there are lost packets in front of this packet
                    for (int i = 0; i < dataPacket.getSeqNumber() - transport.largestRecvSeq - 1; i++) {
                        // insert into loss list
                        if (Transport.LOGGER.isLoggable(Level.FINE)) {
                            // added to loss list
                            Transport.LOGGER.log(Level.FINE, transport.largestRecvSeq + i + 1 + " added to loss list.");
                        }
                        transport.lossList.add(transport.largestRecvSeq + i + 1);
                    }
                } else if (dataPacket.getSeqNumber() < transport.largestRecvSeq) {
                    // belated lost packet arrived,
                    // remove it from loss list
                    if (Transport.LOGGER.isLoggable(Level.FINE)) {
                        Transport.LOGGER.log(Level.FINE, dataPacket.getSeqNumber() + " removed from loss list.");
                    }
                    // A late arrival below the largest received fills its gap.
                    transport.lossList.remove(dataPacket.getSeqNumber());
                }
            }

            // This is updated last because the gap above is measured from the previous largest.
            if (transport.largestRecvSeq < dataPacket.getSeqNumber()) {
                // record the largest sequence number received
                transport.largestRecvSeq = dataPacket.getSeqNumber();
            }
        }
    }

    /**
     * Twice bandwidth / mss, the same capacity Transport gives receiveBuffer. For example, 1000000
     * / 1000 * 2 = 2000 packets.
     */
    private long receiveWindowSize() {
        return (long) (transport.channel.bandwidth / transport.channel.mss) * 2;
    }

}
