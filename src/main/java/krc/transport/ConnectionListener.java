package krc.transport;

/**
 * It is called when the peer has not been heard from for too long.
 */
public interface ConnectionListener {
    
    /**
     * Fires on every EXP tick while the expire count exceeds 16, so possibly repeatedly.
     */
    public void onConnectionBroken();
    
}
