package krc.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import krc.history.AckHistory;
import krc.history.LossList;
import krc.history.ReceiveBuffer;
import krc.history.SpeedEstimator;
import krc.history.TimeWindow;
import krc.packet.Ack2Packet;
import krc.packet.AckPacket;
import krc.packet.ControlPacket;
import krc.packet.DataPacket;
import krc.packet.NakPacket;

/**
 * The receiving thread. When a packet is incoming, do the following
 * things:
 * <ul>
 * <li>add data packet to receiving buffer</li>
 * <li>add data packet sequence number to loss list if the packet is lost</li>
 * <li>remove data packet sequence number from loss list if the packet belates</li>
 * </ul>
 */
public class Transport extends Thread {

    
    static final Logger LOGGER = Logger.getLogger(Transport.class.getName());
    /**
     * NAK timer
     */
    protected NakTask nakTimer;
    
    /**
     * EXP timer
     */
    protected ExpTask expTimer;
    
    private HandshakeListener handShakeListener;
    
    private AckListener ackListener;
    
    private NakListener nakListener;
    
    private Ack2Listener ack2Listener;
    
    ConnectionListener connectionListener;
    
    /**
     * Sequence number of the next packet to hand to the reader.
     */
    int receiveSeq;
    /**
     * Initial sequence number of the receiver.
     */
    int lastSeq;
        
    private AckTask ackTask;
    
    long startTime;
    
    /**
     * Shared with DataPacketProcessor, which records arrivals, and AckTask, which reads the
     * average.
     */
    final TimeWindow packetTimeWindow = new TimeWindow(17);
    
    final SpeedEstimator speedEstimator = new SpeedEstimator();
    
    /**
     * Count of EXP timer expired
     */
    int expireCount = 1;
    
    /**
     * Post-incremented per ACK sent. It wraps to 0 at Integer.MAX_VALUE.
     */
    int ackSeqNumber = 1;
    
    /*
     * Queues
     */
    final BlockingQueue receivedQueue = new LinkedBlockingQueue();
    
    final Channel channel;
    
    /**
     * -1 until setInitialSeqNo. While it is -1, data packets are dropped and no ACK is sent.
     */
    int largestRecvSeq;
    
    final LossList lossList;
    
    private final BufferPool packetQueue;
    
    final ReceiveBuffer receiveBuffer;
    
    /**
     * Reusable packet buffer pool
     */
    final BufferPool bufferPool;
    
    /**
     * ACK history window
     */
    final AckHistory ackHistory;
    
    /**
     * Last ACK acknowledged by an ACK2 from the peer
     */
    AckPacket lastAckPacket;
    
    

    /**
     * Create a Transport with a specified channel bounded.
     * 
     * @param channel A bounded channel
     */
    public Transport(Channel channel) {
        super("Transport");
        this.channel = channel;
        this.largestRecvSeq = -1;
        // For example, 1000000 / 1000 = 1000. The loss list holds that many, and the packet queue
        // and receive buffer hold twice that.
        int maxWindowSize = channel.bandwidth / channel.mss;
        this.lossList = new LossList(maxWindowSize);
        this.packetQueue = new PacketQueue(maxWindowSize * 2, channel.mss);
        this.receiveBuffer = new ReceiveBuffer(maxWindowSize * 2);
        this.bufferPool = new BufferPool();
        // 300 reusable ACK packets, cycled by AckTask.
        for (int i = 0; i < 300; i++) {
            bufferPool.add(new AckPacket(new byte[channel.mss]));
        }
        this.ackHistory = new AckHistory(bufferPool.size());
        // An empty placeholder until the first matching ACK2 arrives.
        this.lastAckPacket = new AckPacket(new byte[channel.mss]);
    }
    
    /**
     * Receive data from UDT receiving buffer. Normally it should be called only
     * by socket input stream.
     * 
     * @param data The byte buffer data to be written to.
     * @return the length of data it actually get, or -1 if the channel was closed.
     * @throws IOException if interrupted while waiting for data.
     */
    public int receiveData(byte[] data) throws IOException {
        // A negative receiveSeq restarts reading at 1.
        if (receiveSeq < 0) {
            receiveSeq = 1;
        }
        DataPacket dataPkt = null;
        // Polls every 100 ms. It returns -1 only when the channel closes before the packet
        // appears.
        while (!this.channel.isClosed()) {
            // socket is still connected
            dataPkt = receiveBuffer.remove(receiveSeq);
            if (dataPkt != null) {
                // data of packet with sequence number receiveSeq is got.
                break;
            } else if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.log(Level.FINER,
                        // sequence number receiveSeq is not yet available
                        String.format("Get data blocked. Packet with sequence number %s is not yet available.",
                            receiveSeq));
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted.");
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE,                    
                    String.format("Data of the Packet with sequence number %s got. %s", receiveSeq, dataPkt));
        }
        // receiveSeq advances even when -1 is returned.
        receiveSeq++;
        
        int dataSize;
        // Only the payload after the 16 byte header is copied, so data must hold getLength() - 16
        // bytes.
        if (dataPkt != null) {
            // skip the 16 byte header
            System.arraycopy(dataPkt.getData(), 16, 
                data, 0, dataPkt.getLength() - 16);
           dataSize = dataPkt.getLength() - 16;
        } else {
            dataSize = -1;
        }
        
        return dataSize;
    }
    
    /**
     * The timers start only on the first call on an open channel. Later calls still move
     * receiveSeq and lastSeq.
     */
    public void setInitialSeqNo(int initSeqNo) {
        receiveSeq = initSeqNo;
        lastSeq = initSeqNo;
        
        if (!this.channel.isClosed() && largestRecvSeq == -1) {
            // nothing received yet
            largestRecvSeq = initSeqNo - 1;
            
            ackTask = new AckTask(this, 10, 10);
            ackTask.setName("ProcessACK");

            // The NAK period is 4 * RTT + RTTVar + 10. For example, an RTT of 100 and an RTTVar of
            // 20 give 430. EXP uses the same value, but at least 500.
            nakTimer = new NakTask(this, 10, channel.getContext().getRtt() * 4 + channel.getContext().getRttVar() + 10);
            nakTimer.setName("ProcessNAK");

            expTimer = new ExpTask(this, 10, Math.max(channel.getContext().getRtt() * 4 + channel.getContext().getRttVar() + 10, 500L));
            expTimer.setName("ProcessEXP");

            ackTask.start();
            nakTimer.start();
            expTimer.start();
        }
    }
    
    /**
     * Specifies the Ack listener for this Transport
     * 
     * @param ackListener Ack listener
     */
    public void setAckListener(AckListener ackListener) {
        this.ackListener = ackListener;
    }
    
    /**
     * Specifies the Handshake listener for this Transport
     * 
     * @param handShakeListener 
     */
    public void setHandshakeListener(HandshakeListener handShakeListener) {
        this.handShakeListener = handShakeListener;
    }
    
    /**
     * Specifies the NAK listener for this Transport
     * 
     * @param nakListener 
     */
    public void setNakListener(NakListener nakListener) {
        this.nakListener = nakListener;
    }
    
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }
    
    /**
     * A closed channel throws here, and each periodic task stops itself on that exception.
     */
    protected void sendPacket(byte[] data, int offset, int length) throws IOException {
        if (channel.isClosed()) {
            throw new IOException("Socket has been closed.");
        }
        DatagramPacket dpkt = new DatagramPacket(
             data, offset, length, channel.remoteAddress);
        channel.socket.send(dpkt);
    }

    public void processAck2(byte[] packet) {
        // An ACK2 carries the sequence number of the ACK it answers. Unknown numbers are ignored.
        AckPacket acknowledgement = ackHistory.getAck(Ack2Packet.readSeqNumber(packet));

        if (acknowledgement != null) {

            this.lastAckPacket = acknowledgement;

            long now = System.currentTimeMillis();
            // This is the sample. RTT becomes (7 * old + sample) / 8. For example, an old value of
            // 100 and a sample of 180 give 110.
            long rtt = now - ackHistory.getTimestamp(acknowledgement.getSeqNumber());

            /*
             * Update estimation of RTT and RTT variance
             */
            channel.getContext().setRtt((int) ((7 * channel.getContext().getRtt() + rtt) / 8));
            // RTTVar is measured against the RTT just updated above, not the old one.
            channel.getContext().setRttVar((int) ((3 * channel.getContext().getRttVar() + Math.abs(channel.getContext().getRtt() - rtt)) / 4));

            // Both timers follow the new estimate at once.
            nakTimer.setPeriod(channel.getContext().getRtt() * 4 + channel.getContext().getRttVar() + 10);
            expTimer.resetInterval();

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE,
                    String.format("ACK2 received. %s, rtt=%s RTT=%s RTTVar=%s",
                        acknowledgement, rtt, channel.getContext().getRtt(), channel.getContext().getRttVar()));
            }
        }
    }
    
    /**
     * Transport loop main entry
     * 
     */
    @Override
    public void run() {
        // All packet timestamps are milliseconds since this point.
        startTime = System.currentTimeMillis();
        try {
            // A 1 second receive timeout lets the loop recheck isClosed while idle.
            channel.socket.setSoTimeout(1000);
        } catch (SocketException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            channel.socket.close();
        }
        
        final Thread dataPacketProcessor = new Thread(new DataPacketProcessor(this), "dataPacketProcessor");
        dataPacketProcessor.start();

        byte[] controlPacketData = new byte[channel.mss];
        // A data buffer is reused until it is handed to receivedQueue. Short packets and control
        // packets keep the same buffer.
        DataPacket dataPacket = (DataPacket) packetQueue.next();
        boolean isReusable = true;
        receiving:
        while (!channel.isClosed()) {
            
            if (!isReusable) {
                // Current data packet is not reusable, acquire new one.
                dataPacket = (DataPacket) packetQueue.next();
                isReusable = true;
            }
            final DatagramPacket dpkt = new DatagramPacket(dataPacket.getData(), dataPacket.getData().length);
            try {
                channel.socket.receive(dpkt);
                // check if packet is trash
                if (dpkt.getLength() < 16) {
                    // Shorter than the 16 byte header, so it is dropped.
                    LOGGER.log(Level.WARNING,
                        "A trash packet received, ignore it.");
                    continue;
                }
                
                if (channel.socket.isClosed()) {
                    // socket closed
                    LOGGER.log(Level.FINE, "Socket has been closed.");
                    break;
                }

            } catch (SocketTimeoutException tex) {
                continue;
            } catch (IOException ex) {
                LOGGER.log(Level.FINE, null, ex);
                break;
            }
            
            // Any packet from the peer counts as hearing from it.
            if (expireCount > 1) {
                expireCount = 1;  // reset expire count since we heard something from the peer
            }
            
            // The top bit of the first byte is 0 for data and 1 for control.
            int packetType = (dpkt.getData()[0] >> 7) & 0x1;
            if (packetType == 0) {
                // data packet
                dataPacket.setLength(dpkt.getLength());
                // The queue is unbounded, so offer never fails or blocks.
                receivedQueue.offer(dataPacket);
                isReusable = false;
                continue;
            }
            
            // otherwise this is a control packet
            if (expTimer != null) {
                // every control packet reset EXP Timer
                expTimer.reset();  
            }
            
            // One buffer is reused for every control packet, so listeners see it overwritten by
            // the next one.
            System.arraycopy(dpkt.getData(), 0, controlPacketData, 0, dpkt.getLength());
            // Control types handled: 0 handshake, 2 ACK, 3 NAK, 5 shutdown, 6 ACK2. Others are
            // ignored.
            switch (ControlPacket.readType(controlPacketData)) {
                case 0:
                    // handshake
                    LOGGER.log(Level.FINE, "Handshake packet received.");
                    if (handShakeListener != null) {
                        handShakeListener.onHandshake(controlPacketData, dpkt.getSocketAddress());
                    }
                    break;
                case 2:
                    // acknowledgement, congestion control
                    channel.controlListener.onAck(channel.getContext(),
                            new AckPacket(controlPacketData));

                    // Notify the listener that data was ACK'ed
                    if (ackListener != null) {
                        ackListener.onAck(controlPacketData);
                    }
                    break;
                case 3:
                    // loss information, congestion control
                    channel.controlListener.onNak(channel.getContext(),
                            new NakPacket(controlPacketData, 0, dpkt.getLength()));

                    // Notify the listener that data was NAK'ed
                    if (nakListener != null) {
                        nakListener.onNak(controlPacketData, 0, dpkt.getLength());
                    }
                    break;
                case 6:
                    // acknowledgement of acknowledgement
                    processAck2(controlPacketData);

                    // Notify the listener that data was ACK2'ed
                    if (ack2Listener != null) {
                        ack2Listener.onAck2(controlPacketData);
                    }
                    break;
                // A shutdown packet ends the outer loop, not just the switch.
                case 5:
                    LOGGER.log(Level.INFO, "Shutdown packet received.");
                    // connection shutdown
                    break receiving;
                default:
                    break;
            }
        }
        
        // Teardown stops the consumer and the timers before closing the channel, so they stop
        // sending on it.
        dataPacketProcessor.interrupt();
        if (ackTask != null) {
            ackTask.stop();
        }
        if (nakTimer != null) {
            nakTimer.stop();
        }
        if (expTimer != null) {
            expTimer.stop();
        }
        try {
            if (!channel.isClosed()) {
                // socket has not been closed, close it.
                channel.shutdown();
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        
    }

    
}
