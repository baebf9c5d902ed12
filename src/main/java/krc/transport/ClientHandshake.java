/*
 * Runs the client side of a connection handshake. awaitHandshake polls every 100 ms, resending a
 * handshake request while a remote address is known and fewer than maxRetries have gone out, until
 * onHandshake, invoked by the transport for each incoming handshake packet, sets connected, or
 * HandshakeFuture.cancel sets cancelled. onHandshake builds the ConnectionContext from the packet,
 * taking the smaller of the peer's and local MSS and flow window. A type 1 packet additionally
 * rebinds the channel's socket to the IPv4 address it carries and is answered with a type -1
 * response. The connected, cancelled and context fields are shared between the waiting thread and
 * the caller of onHandshake.
 */
package krc.transport;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import krc.packet.Handshake;
import krc.timer.Throttle;

/**
 *
 * Simple lightweight Future FSM which handle client connectin handshake
 *
 */
public class ClientHandshake implements HandshakeListener {

    /*
     * Singleton logger
     */
    private final static Logger logger = Logger.getLogger(ClientHandshake.class.getName());
    /*
     * Bytes of each MTU reserved by the socket output stream
     */
    private final static int RESERVED_MTU_BYTES = 16;
    /*
     * How many times try to establish connection
     */
    private final int maxRetries = 100;
    /*
     * Socket channel
     */
    private final Channel channel;
    /*
     * Maximum segment size
     */
    private final int mss;
    /*
     * Flow window size
     */
    private final int flowWindow;
    /*
     * Handshake connection type
     */
    private final int connectionType;
    /*
     * Value sent as the handshake's initial sequence number
     */
    private final int initialSeq;
    /*
     * Connection context
     */
    ConnectionContext context;
    /*
     * Timeout throttle
     */
    private Throttle timeout;
    /*
     * Is handshake operation cancelled ?
     */
    boolean cancelled = false;
    /*
     * Is already connected successfully ?
     */
    boolean connected = false;

    /**
     * Create client handshake
     *
     * @param channel socket channel
     * @param connectionType handshake connection type
     * @param initialSeq value sent as initial sequence number
     * @param mss maximum segment size
     * @param flowWindow flow window size
     */
    public ClientHandshake(Channel channel, int connectionType, int initialSeq, int mss, int flowWindow) {
        this.channel = channel;
        this.connectionType = connectionType;
        this.initialSeq = initialSeq;
        this.mss = mss;
        this.flowWindow = flowWindow;
    }

    /**
     * Await finish handshake connection operation
     *
     * @param timeout timeout in milliseconds
     * @throws IOException
     * @throws InterruptedException
     * @throws TimeoutException
     */
    final void awaitHandshake(long timeout) throws IOException, InterruptedException, TimeoutException {

        int retries = 0;

        // Reset on each call, so every wait needs onHandshake to set connected again.
        this.connected = false;
        this.timeout = new Throttle(timeout);

        while (!connected && !cancelled) {

            // The loop treats a true result from tryAcquire on the Throttle built from the timeout
            // as the deadline having passed.
            if (this.timeout.tryAcquire()) {
                throw new TimeoutException();
            }

            /*
             * We need at least remote address to send proper handshake packet
             */
            if (channel.remoteAddress != null && retries < maxRetries) {
                // At most maxRetries (100) requests are sent, one per 100 ms pass, so sending
                // stops after about 10 s while waiting continues until the deadline or
                // cancellation.
                sendHandshake();
                retries++;
            }

            Thread.sleep(100);
        }

        // Reached on success and on cancellation alike; either way connected ends true, so
        // HandshakeFuture.isDone reports true and a later cancel leaves cancelled unchanged.
        connected = true;
    }

    /**
     * Perform handshake connection asynchronously
     *
     * @return handshake future
     */
    public Future connectAsync() {
        // The returned future does no work until get is called; awaitHandshake then runs on the
        // calling thread.
        return new HandshakeFuture(this);
    }

    /**
     * Handshake response listener
     *
     * @param packet
     * @param source
     */
    @Override
    public void onHandshake(byte[] packet, SocketAddress source) {

        int mss = Handshake.readMss(packet);

        // SocketOutputStream reserves 16 bytes of each MTU, so an MSS of 16 or less would leave no
        // room for payload; such packets are dropped without touching any state.
        if (mss <= RESERVED_MTU_BYTES) {
            logger.log(Level.WARNING, String.format("Handshake with invalid MSS %d ignored from %s", mss, source));
            return;
        }

        // Types -1 and -2 are treated as the peer's answer to this client's request, type 1 as a
        // request the client must answer.
        switch (Handshake.readConnType(packet)) {
            case -2:
            case -1: {

                /*
                 * Connect socket
                 */
                if (!channel.socket.isConnected()) {

                    try {

                        // Connecting restricts the datagram socket to exchanging packets with this
                        // source.
                        channel.socket.connect(source);

                        logger.log(Level.FINE, String.format("Socket connected to %s", source));

                    } catch (SocketException ex) {
                        logger.log(Level.SEVERE, null, ex);
                    }
                }

                Handshake request = new Handshake(packet);
                // Negotiated values are the smaller of each side's: a peer MSS of 1500 against a
                // local 1400 gives 1400. The initial sequence number is the peer's.
                context = new ConnectionContext(
                        Math.min(Handshake.readFlowWindow(packet), flowWindow),
                        Math.min(Handshake.readMss(packet), mss),
                        request.getInitSeq(),
                        source
                );

                // Setting connected releases the awaitHandshake loop, which then returns context
                // through the future.
                connected = true;

                break;
            }

            case 1: {

                logger.log(Level.FINE, "Handshake packet received from " + source);

                /*
                 * Rebind the socket to the IPv4 address reported in the handshake
                 */
                byte[] peerip = Handshake.readPeerIp(packet);
                // The peer IP field is 16 bytes with an IPv4 address in bytes 12 to 15, matching
                // how the request and response below fill it.
                byte[] h = new byte[]{
                    peerip[12],
                    peerip[13],
                    peerip[14],
                    peerip[15]
                };

                try {

                    InetAddress ip = Inet4Address.getByAddress(h);

                    // The rebound socket keeps the current local port; only the bound address
                    // changes.
                    int port = channel.socket.getLocalPort();
                    // An address this host can't bind fails here, before the old socket is closed.
                    new DatagramSocket(0, ip).close();
                    channel.socket.close();
                    channel.socket = new DatagramSocket(port, ip);

                    logger.log(Level.FINE, String.format("Datagram socket bound to %s", channel.socket.getLocalSocketAddress()));

                    /*
                     * Remember the sender as remote address
                     */
                    channel.remoteAddress = source;

                } catch (IOException ex) {
                    // A failed rebind is logged and the handshake continues with whatever socket
                    // channel.socket holds.
                    logger.log(Level.WARNING, null, ex);
                }

                /*
                 * Connect socket
                 */
                if (!channel.socket.isConnected()) {

                    try {

                        channel.socket.connect(source);

                        logger.log(Level.FINE, String.format("Socket connected to %s", source));

                    } catch (SocketException ex) {
                        logger.log(Level.SEVERE, null, ex);
                    }
                }


                // The response echoes the negotiated minimum MSS and flow window and sets
                // connection type -1, the type this class itself accepts as a reply.
                Handshake response = new Handshake();

                response.setType(0);
                response.setVersion(4);
                response.setSockType(Channel.socketType);
                response.setInitSeq(initialSeq);
                response.setMss(Math.min(Handshake.readMss(packet), mss));
                response.setFlowWindow(Math.min(Handshake.readFlowWindow(packet), flowWindow));
                response.setConnType(-1);
                response.setSocketId(0);
                response.setSynCookie(0);

                // An IPv6 source leaves all 16 peer IP bytes zero, since only a 4-byte address is
                // copied.
                if (channel.remoteAddress != null) {

                    byte[] ip = ((InetSocketAddress) source).getAddress().getAddress();
                    byte[] address = new byte[16];

                    if (ip.length == 4) {

                        address[12] = ip[0];
                        address[13] = ip[1];
                        address[14] = ip[2];
                        address[15] = ip[3];
                    }

                    response.setPeerIp(address);

                } else {
                    response.setPeerIp(new byte[16]);
                }

                try {
                    channel.transport.sendPacket(response.getData(), 0, response.getLength());
                } catch (IOException ex) {
                    Logger.getLogger(Channel.class.getName()).log(Level.SEVERE, null, ex);
                }

                /*
                 * Collect handshake context
                 */
                if (!connected) {

                    // Repeated type 1 packets still get a response, but the context is built only
                    // from the first one.
                    connected = true;

                    Handshake second = new Handshake(packet);
                    context = new ConnectionContext(
                            Math.min(Handshake.readFlowWindow(packet), flowWindow),
                            Math.min(Handshake.readMss(packet), mss),
                            second.getInitSeq(),
                            source
                    );
                }

                break;
            }

            // Other connection types are ignored without a log entry.
            default:
                break;
        }
    }

    /**
     * Send handshake packet
     *
     * @throws IOException
     */
    public void sendHandshake() throws IOException {

        // The request advertises the local MSS, flow window and connection type rather than
        // negotiated minimums.
        Handshake response = new Handshake();

        response.setType(0);
        response.setVersion(4);
        response.setSockType(Channel.socketType);
        response.setInitSeq(initialSeq);
        response.setMss(mss);
        response.setFlowWindow(flowWindow);
        response.setConnType(connectionType);
        response.setSocketId(0);
        response.setSynCookie(0);

        if (channel.remoteAddress != null) {

            byte[] ip = ((InetSocketAddress) channel.remoteAddress).getAddress().getAddress();
            byte[] address = new byte[16];

            // The remote IPv4 address goes into the last four of the 16 peer IP bytes; an IPv6
            // remote address leaves them all zero.
            if (ip.length == 4) {

                address[12] = ip[0];
                address[13] = ip[1];
                address[14] = ip[2];
                address[15] = ip[3];
            }

            response.setPeerIp(address);

        } else {
            response.setPeerIp(new byte[16]);
        }

        // Sent through the transport, so an IOException reaches awaitHandshake and HandshakeFuture
        // wraps it as ExecutionException.
        channel.transport.sendPacket(response.getData(), 0, response.getLength());
        logger.log(Level.FINE, "handshake send.");
    }
}
