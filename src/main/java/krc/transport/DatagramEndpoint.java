package krc.transport;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.logging.Logger;

/**
 * Datagram socket handling
 *
 */
public class DatagramEndpoint {

    /*
     * Singleton logger
     */
    private final static Logger logger = Logger.getLogger(DatagramEndpoint.class.getName());
    /*
     * Socket receive buffer size
     */
    private int receiveBufferSize = 512 * 1024;
    /*
     * Java datagram socket
     */
    protected final DatagramSocket socket;

    /**
     * Create socket and bind to any available port
     *
     * @throws SocketException
     */
    public DatagramEndpoint() throws SocketException {
        this(0);
    }

    /**
     * Create socket and bind to specific port
     *
     * @param port port number
     * @throws SocketException
     */
    public DatagramEndpoint(int port) throws SocketException {
        // -1 is passed as the receive buffer size, which this constructor does not read.
        this(port, -1, null);
    }

    /**
     * Create socket
     *
     * @param port port number
     * @param rcvBufSize receive buffer size (not used)
     * @param address address
     * @throws SocketException
     */
    public DatagramEndpoint(int port, int rcvBufSize, InetAddress address) throws SocketException {

        // A null address binds the wildcard address; port 0 lets the system choose a free port.
        if (address == null) {
            // Channel reads this socket directly when an endpoint is passed in, so both share one
            // socket.
            socket = new DatagramSocket(new InetSocketAddress(port));
        } else {
            socket = new DatagramSocket(new InetSocketAddress(address, port));
        }
    }
}
