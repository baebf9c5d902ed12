package krc.transport;

import java.io.IOException;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import krc.packet.AckPacket;
import krc.packet.DataPacket;
import krc.packet.NakPacket;

/**
 * The sending thread. Data handed to sendData is queued as data packets, numbered from the
 * initial sequence number that the handshake announced (the socket id). Each packet sent is kept
 * until an ACK covers it and is sent again when a NAK reports it lost.
 */
class Sender extends Thread implements AckListener, NakListener {

    private final Channel channel;
    private int nextSeq;
    private final BlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Sent and not yet acknowledged packets by sequence number
     */
    private final TreeMap unacknowledged = new TreeMap();

    Sender(Channel channel, int socketId, int packetSize) {
        super("Sender");
        this.channel = channel;
        // Sequence numbers wrap past Integer.MAX_VALUE without a check.
        this.nextSeq = socketId;
    }

    /**
     * Queue one data packet carrying length bytes of data from offset.
     */
    public void sendData(byte[] data, int offset, int length) throws IOException {
        // 16 bytes of header room ahead of the payload.
        DataPacket packet = new DataPacket(new byte[length + 16]);
        // The lock makes read-and-increment atomic, so two callers never get the same number.
        synchronized (this) {
            packet.setSeqNumber(nextSeq++);
        }
        packet.setPayload(data, offset, length);
        // The queue has no bound, so offer always succeeds and callers never block.
        queue.offer(packet);
    }

    public synchronized int getUnacknowledgedCount() {
        return unacknowledged.size();
    }

    public int getBufferedCount() {
        return queue.size();
    }

    /**
     * An ACK carries the next data sequence the peer expects: everything before it is acknowledged.
     */
    @Override
    public synchronized void onAck(byte[] ackData) {
        // headMap excludes its key, so the expected sequence itself stays: an ACK of 105 clears
        // 100 to 104.
        unacknowledged.headMap(AckPacket.readAckSequenceNumber(ackData)).clear();
    }

    @Override
    public void onNak(byte[] nakData, int off, int len) {
        for (int seq : NakPacket.readLossList(nakData, off, len)) {
            DataPacket packet;
            // Only the lookup holds the lock, so onAck and run are not held up while the packet is
            // resent.
            synchronized (this) {
                packet = (DataPacket) unacknowledged.get(seq);
            }
            // null when an ACK has already cleared the packet or it was never taken from the
            // queue; such losses are skipped.
            if (packet != null) {
                // A resend keeps the timestamp of the first send.
                send(packet);
            }
        }
    }

    @Override
    public void run() {
        // Closing is noticed only between packets; a thread blocked in take waits until it is
        // interrupted.
        while (!channel.isClosed()) {
            DataPacket packet;
            try {
                packet = (DataPacket) queue.take();
            } catch (InterruptedException ex) {
                return;
            }
            synchronized (this) {
                // Stored before sending, so an ACK or NAK that arrives right after the send finds
                // it.
                unacknowledged.put(packet.getSeqNumber(), packet);
            }
            // Milliseconds since the transport started, cast to int.
            packet.setTimestamp((int) (System.currentTimeMillis() - channel.transport.startTime));
            send(packet);
        }
    }

    private void send(DataPacket packet) {
        try {
            channel.transport.sendPacket(packet.getData(), 0, packet.getLength());
        } catch (IOException ex) {
            Transport.LOGGER.log(Level.FINE, "Data packet not sent: " + packet, ex);
        }
    }
}
