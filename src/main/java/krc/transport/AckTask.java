/*
 * Periodically builds and sends an ACK for the receiving side of a Transport, reading state that
 * DataPacketProcessor and processAck2 keep up to date. Each tick checks, in this order, that
 * something past the initial sequence has arrived, that the receive buffer is below the window
 * limit, that the sequence to acknowledge differs from the last ACK confirmed by an ACK2, and that
 * no ACK for it went out within 2xRTT. Only then is a pooled AckPacket filled in, recorded in the
 * ack history and sent.
 */
package krc.transport;

import java.io.IOException;
import java.util.logging.Level;

import krc.packet.AckPacket;
import krc.timer.PeriodicTask;

/**
 * ACK task send acknowledgement packet to UDT peer.
 */
class AckTask extends PeriodicTask {

    final Transport transport;

    public AckTask(Transport transport, long delay, long period) {
        super(delay, period);
        this.transport = transport;
    }


    @Override
    public void onTick() {
        // setInitialSeqNo sets largestRecvSeq to initSeqNo - 1 and lastSeq to initSeqNo, so the
        // second test holds until a packet past the initial sequence arrives.
        if (// No packet has been received
            transport.largestRecvSeq == -1
            // and no packet to acknowledge
            || transport.largestRecvSeq + 1 == transport.lastSeq) {
            return;
        }
        
        if (transport.receiveBuffer.getSize() >= transport.channel.getContext().getMaxWindowSize()) {
            // Window size is full, no ack is sent.
            if (Transport.LOGGER.isLoggable(Level.FINER)) {
                Transport.LOGGER.log(Level.FINER,
                    String.format("Receiving window is full(%s), ACK won't be sent.",
                        transport.receiveBuffer.getSize()));
            }
            return;
        } else if (Transport.LOGGER.isLoggable(Level.FINER)) {
            Transport.LOGGER.log(Level.FINER,
                String.format("Receiving window is not full(%s), ACK will be sent.",
                    transport.receiveBuffer.getSize()));
        }

        int ackSeq;  // next expected data sequence to ACK
        
        // Locked on the loss list because DataPacketProcessor adds and removes entries under the
        // same monitor. The oldest missing sequence wins; otherwise the one after the largest
        // received is used, e.g. largestRecvSeq 9 with no losses gives 10.
        synchronized (transport.lossList) {
            if (!transport.lossList.isEmpty()) {
                ackSeq = transport.lossList.getFirst();
            } else {
                ackSeq = transport.largestRecvSeq + 1;
            }
        }
        
        // Check if current sequence number is equals to last 
        // acknowledged ack sequence number
        if (transport.lastAckPacket.getAckSequenceNumber() > 0 
                && ackSeq == transport.lastAckPacket.getAckSequenceNumber()) {
            if (Transport.LOGGER.isLoggable(Level.FINEST)) {
                Transport.LOGGER.log(Level.FINEST, 
                    // equals last acknowledged ack
                    "Current sequence number(" + ackSeq
                    + ") equals last acknowledged ack, ACK won't be sent.");
            }
            return;
        }
        
        if (transport.ackHistory.contains(ackSeq)
            // an ACK for this sequence was sent less than 2xRTT ago
            && (System.currentTimeMillis() - transport.ackHistory.getTimestampByAckSeq(ackSeq)) 
                < transport.channel.getContext().getRtt() * 2) {
            if (Transport.LOGGER.isLoggable(Level.FINER)) {
                Transport.LOGGER.log(Level.FINER, 
                    // the interval between now and last send ack less than 2xRTT
                    "the interval ("
                    + (System.currentTimeMillis()
                        - transport.ackHistory.getTimestampByAckSeq(ackSeq))
                    + ") between now and last send ack(" + ackSeq
                    + ") is less than 2xRTT "
                    + transport.channel.getContext().getRtt() * 2
                    + ", ack won't be sent.");
            }
            return;
        }
        
        AckPacket ack = (AckPacket) transport.bufferPool.next();
        // The ACK's own sequence number is what an ACK2 echoes back, and processAck2 looks it up
        // in ackHistory to measure RTT.
        ack.setSeqNumber(transport.ackSeqNumber++);
        ack.setAckSequenceNumber(ackSeq);
        ack.setRtt(transport.channel.getContext().getRtt());
        ack.setRttVar(transport.channel.getContext().getRttVar());
        // Free space in bytes, e.g. window 100 with 40 packets buffered and MTU 1500 gives 60 *
        // 1500 = 90000.
        ack.setAvailableBufferSize((transport.channel.getContext().getMaxWindowSize() 
            - transport.receiveBuffer.getSize())
            * transport.channel.getContext().getMtu());
        
        long pktRcvInterval = transport.packetTimeWindow.computeAvgInterval();
        if (pktRcvInterval > 0) {
            // Both rates are one billion divided by an interval, so an interval of 250000 yields
            // 4000; zero intervals are skipped to avoid dividing by zero.
            ack.setReceivingRate((int) (1000000000L / pktRcvInterval));
        }
        if (transport.speedEstimator.getMedian() > 0) {
            ack.setLinkCapacity((int) (1000000000L / transport.speedEstimator.getMedian()));
        }

        transport.ackHistory.add(ack);  
        
        ack.setTimestamp((int) (System.currentTimeMillis() - transport.startTime));
        
        if (Transport.LOGGER.isLoggable(Level.FINER)) {
            Transport.LOGGER.log(Level.FINER, String.format("Send %s", ack));
        }
        try {
            transport.sendPacket(ack.getData(), 0, ack.getLength());
        } catch (IOException ex) {
            // A failed send stops this periodic task for good.
            stop();
        }
        // Wraps the counter back to 0 once it reaches Integer.MAX_VALUE.
        if (transport.ackSeqNumber == Integer.MAX_VALUE) {
            transport.ackSeqNumber = 0;
        }
    }
}
