package krc.transport;

/**
 * It is called when a NAK was received by this receiver
 */
public interface NakListener {
    
    /**
     * Only the first len bytes belong to this packet. The rest of nakData is left from earlier
     * ones.
     */
    public void onNak(byte[] nakData, int off, int len);
    
}
