package krc.transport;

/**
 * It is called when an ack was received by this receiver
 */
public interface AckListener {
    
    /**
     * The array is reused for the next control packet, so copy anything kept.
     */
    public void onAck(byte[] ackData);
   
}
