package krc.transport;

import java.net.SocketAddress;

/**
 * It is called when a Handshake packet is arrived.
 */
public interface HandshakeListener {
    
    /**
     * The array is reused for the next control packet. socketAddr is the sender of this packet.
     */
    public void onHandshake(byte[] handshakeData, SocketAddress socketAddr);
    
}
