package krc.transport;

/**
 * It is called when an Ack2 packet was received by this receiver
 */
public interface Ack2Listener {
    
    /**
     * The array is reused for the next control packet, so copy anything kept.
     */
    public void onAck2(byte[] ack2Data);
    
}
