/*
 * Holds the negotiated parameters of one connection: fixed MTU, maximum window, initial sequence
 * number and peer address, plus mutable round-trip, rate, capacity, interval and window values
 * that control listeners read and overwrite. Setters store values as given without range checks.
 */
package krc.transport;

import java.net.SocketAddress;

/**
 * Socket handshake context
 *
 */
public class ConnectionContext {

    /**
     * MTU (Maximum Transmitting Unit)
     */
    private final int mtu;
    /*
     * RTT (Round Trip Time)
     */
    private int rtt;
    /*
     * RTT variance
     */
    private int rttVar;
    /*
     * Packet arrival rate
     */
    private int packetArrivalRate;
    /*
     * Estimated link capacity
     */
    private int estimatedLinkCapacity;
    /*
     * Inter-packet interval
     */
    private int interPacketInterval;
    /*
     * Max flow window size
     */
    private final int maxWindowSize;
    /*
     * Current window size
     */
    private int windowSize;
    /*
     * Initial sequence number
     */
    private final int initialSequenceNumber;
    /*
     * Socket address 
     */
    private final SocketAddress remoteAddress;

    /**
     * Create connection context
     *
     * @param maxWindowSize max flow window
     * @param mtu MTU (Maximum Transmitting Unit)
     * @param initialSequenceNumber initial sequence number
     * @param remoteAddress socket remote address
     */
    protected ConnectionContext(int maxWindowSize, int mtu, int initialSequenceNumber, SocketAddress remoteAddress) {
        
        // maxWindowSize and mtu arrive already reduced to the smaller of both sides' values by
        // ClientHandshake.
        this.maxWindowSize = maxWindowSize;
        // The window starts at 16; SocketControlListener widens it to maxWindowSize on the first
        // ACK seen while it is still 16.
        this.windowSize = 16;
        this.rtt = 100;
        // RTT starts at 100 and its variance at half of that, 100 >> 1 = 50.
        this.rttVar = rtt >> 1;
        this.mtu = mtu;
        this.initialSequenceNumber = initialSequenceNumber;
        this.remoteAddress = remoteAddress;
    }

    /**
     * Used by Channel to size Shutdown packets and by SocketOutputStream, which keeps 16 bytes of
     * it in reserve.
     */
    public int getMtu() {
        return mtu;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRttVar(int rttVar) {
        this.rttVar = rttVar;
    }

    public int getRttVar() {
        return rttVar;
    }

    public void setPacketArrivalRate(int packetArrivalRate) {
        this.packetArrivalRate = packetArrivalRate;
    }

    public int getPacketArrivalRate() {
        return packetArrivalRate;
    }

    public void setEstimatedLinkCapacity(int estimatedLinkCapacity) {
        this.estimatedLinkCapacity = estimatedLinkCapacity;
    }

    public int getEstimatedLinkCapacity() {
        return estimatedLinkCapacity;
    }

    public void setInterPacketInterval(int interPacketInterval) {
        this.interPacketInterval = interPacketInterval;
    }

    public int getInterPacketInterval() {
        return interPacketInterval;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public int getMaxWindowSize() {
        return maxWindowSize;
    }

    /**
     * The peer's initial sequence number from its handshake packet; Channel passes it to the
     * transport.
     */
    public int getInitialSequenceNumber() {
        return initialSequenceNumber;
    }

    /**
     * The address the handshake packet came from; Channel adopts it as its remote address.
     */
    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public String toString() {
        // Lists every field for log output, as Channel does at FINE level once connected.
        return "Context{"
                + "MTU=" + mtu
                + ", RTT=" + rtt
                + ", RTTVar=" + rttVar
                + ", packetArrivalRate=" + packetArrivalRate
                + ", estimatedLinkCapacity=" + estimatedLinkCapacity
                + ", interPacketInterval=" + interPacketInterval 
                + ", maxWindowSize=" + maxWindowSize
                + ", windowSize=" + windowSize
                + ", initialSequenceNumber=" + initialSequenceNumber
                + ", remoteAddr=" + remoteAddress + "}";
    }
}
