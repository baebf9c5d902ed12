/*
 * Opens a UDP client connection: the constructor binds or borrows a datagram socket, starts a
 * Transport, and blocks on a ClientHandshake future for up to connectTimeout milliseconds. Once
 * the handshake yields a ConnectionContext, it adopts the peer address and initial sequence
 * number, starts a Sender and registers it for ACK and NAK callbacks, then builds the input and
 * output streams, which read the channel's transport, sender and context fields. A failure during
 * connect stops the transport, closes the socket and surfaces an IOException. shutdown cancels a
 * pending handshake, sends Shutdown packets, then stops threads and closes streams and socket.
 */
package krc.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import krc.packet.Shutdown;
import lombok.SneakyThrows;

/**
 * Socket facade.
 *
 */
public class Channel implements ConnectionListener {

    /*
     * Singleton logger
     */
    final static Logger logger = Logger.getLogger(Channel.class.getName());
    /*
     * Value sent as handshake socket type
     */
    public static int socketType = 0;
    public static int reconnectCount = 0;
    /*
     * Sender-type instance
     */
    protected Sender sender;
    /*
     * Transport-type instance
     */
    protected Transport transport;
    
    /*
     * Input buffered stream
     */
    protected final InputStream input;
    /*
     * Output buffered stream
     */
    protected final OutputStream output;
    /*
     * Java datagram socket
     */
    protected DatagramSocket socket;
    /*
     * Packet size
     */
    protected final int packetSize;
    /*
     * Max bandwidth
     */
    protected final int bandwidth;
    /*
     * Maximum segment size, also the size of each packet buffer
     */
    protected final int mss;
    /*
     * Negotiation timeout
     */
    private long connectTimeout = 30000;
    /*
     * Connection context
     */
    ConnectionContext context;
    /*
     * Client connection context
     */
    private ClientHandshake handshake;
    /*
     * Future handshake context
     */
    private Future handshakeFuture;
    /*
     * Generated socket identyfikator
     */
    private final int socketId = (int) (Math.random() * 1000);
    /*
     * Datagram socket endpoint
     */
    private DatagramEndpoint endpoint;
    /*
     *
     * Handshake connection type
     */
    private final int connectionType;
    /*
     * Local address
     */
    protected SocketAddress localAddress;
    /*
     * Remote address
     */
    protected SocketAddress remoteAddress;
    /*
     * Input stream disabled
     */
    protected boolean inputClosed = false;
    /*
     * Output stream disabled
     */
    protected boolean outputClosed = false;
    /*
     * Control listener handling
     */
    protected ControlListener controlListener = new SocketControlListener(this);

    /**
     * Socket channel
     *
     */
    public Channel(InetAddress remoteHost, int remotePort, InetAddress localHost, int localPort, int packetSize, int connectionType, int bandwidth, int mss) {
        // Delegates with a null endpoint, so the protected constructor binds its own
        // DatagramSocket on localHost:localPort.
        this(remoteHost, remotePort, null, localHost, localPort, packetSize, connectionType, bandwidth, mss);
    }

    /**
     * Create simple channel
     *
     * @param datagramClient socket endpoint
     * @param remoteHost target host address
     * @param remotePort target port
     * @throws IOException 
     */
    @SneakyThrows
    protected Channel(InetAddress remoteHost, int remotePort, DatagramEndpoint datagramClient, InetAddress localHost, int localPort, int packetSize, int connectionType, int bandwidth, int mss) {
        this.packetSize = packetSize;
        this.bandwidth = bandwidth;
        this.mss = mss;
        this.endpoint = datagramClient;
        this.connectionType = connectionType;
        this.localAddress = new InetSocketAddress(localHost, localPort);

        // A supplied endpoint's already-bound socket is reused instead of binding a new one to
        // localAddress; localAddress is recorded either way.
        if (datagramClient == null) {
            socket = new DatagramSocket(localAddress);
        } else {
            socket = datagramClient.socket;
        }

        // With a null remoteHost, remoteAddress stays null, and ClientHandshake sends no request
        // until an incoming handshake sets it.
        if (remoteHost != null) {
            remoteAddress = new InetSocketAddress(remoteHost, remotePort);
        }

        try {
            connect();
        } catch (InterruptedException ex) {
        
            // Each failure path stops the transport thread and closes the socket before rethrowing
            // as an IOException carrying the original stack trace; @SneakyThrows lets this checked
            // exception leave a constructor that declares none.
            transport.interrupt();
            socket.close();
            
            IOException exception = new IOException();
            exception.setStackTrace(ex.getStackTrace());

            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
            
            throw exception;
        } catch (ExecutionException ex) {
            
            transport.interrupt();
            socket.close();

            IOException exception = new IOException();
            exception.setStackTrace(ex.getStackTrace());
            
            throw exception;
        } catch (TimeoutException ex) {
            
            transport.interrupt();
            socket.close();

            IOException exception = new IOException();
            exception.setStackTrace(ex.getStackTrace());
            
            throw exception;
        }

        // Streams are built only after connect succeeds because SocketOutputStream sizes its
        // buffer from context.getMtu().
        input = new SocketInputStream(this);
        output = new SocketOutputStream(this);
    }

    /**
     * Connect to the remote host: start the controller, perform the handshake
     * and start the sender
     * 
     */
    @SneakyThrows
    private void connect() throws InterruptedException, ExecutionException, TimeoutException {
        
        // Transport starts before the handshake so incoming handshake replies can reach the
        // listener registered next.
        transport = new Transport(this);
        transport.setConnectionListener(this);
        transport.start();
        
        // The flow window is bandwidth divided by mss, counted in packets; for example 1400000 /
        // 1400 gives 1000. socketId doubles as the handshake's initial sequence value.
        handshake = new ClientHandshake(this, connectionType, socketId, mss, bandwidth / mss);
        transport.setHandshakeListener(handshake);
        
        handshakeFuture = handshake.connectAsync();
        // Blocks through HandshakeFuture.get, which runs ClientHandshake.awaitHandshake; no
        // handshake reply within connectTimeout (30000 ms by default) raises TimeoutException.
        context = (ConnectionContext) handshakeFuture.get(connectTimeout, TimeUnit.MILLISECONDS);
        // Must follow the assignment above, since SocketControlListener.onTimer writes to this
        // channel's context.
        controlListener.onTimer();

        // The peer address is replaced by the source the handshake reply came from.
        remoteAddress = context.getRemoteAddress();
        transport.setInitialSeqNo(context.getInitialSequenceNumber());

        // The Sender is created only after context exists, and is registered for ACK and NAK
        // events after it has started.
        sender = new Sender(this, socketId, packetSize);
        sender.start();
        transport.setAckListener(sender);
        transport.setNakListener(sender);

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Connected: " + context);
        }
    }

    public InputStream getInputStream() {
        return input;
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    /**
     * Shutdown channel connection
     */
    public void shutdown() throws IOException {

        // Cancelling sets the handshake's cancelled flag, which ends the await loop on its next
        // pass.
        if(handshakeFuture != null && !handshakeFuture.isDone() && !handshakeFuture.isCancelled()) {
            handshakeFuture.cancel(true);
        }

        // Shutdown packets are sent only when a handshake completed, since their size comes from
        // the negotiated MTU.
        if (context != null) {

            if (!socket.isClosed()) {
        
                Shutdown shutdown = new Shutdown(new byte[context.getMtu()]);

                // The packet is sent three times, 10 ms apart; send failures are ignored so the
                // remaining teardown still runs.
                for (int c = 0; c < 3; c++) {

                    try {
                        transport.sendPacket(shutdown.getData(), 0, shutdown.getLength());
                    } catch (IOException ex) {
                    }

                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }

                    logger.log(Level.FINE, "Shutdown packet sent. " + shutdown);
                }
            }
        }
        
        // Threads are stopped before the streams close; closing output flushes buffered bytes
        // through sender.sendData before marking output closed.
        if (transport != null) {
            transport.interrupt();
        }
        if (sender != null) {
            sender.interrupt();
        }
        if (input != null) {
            input.close();
        }
        if (output != null) {
            output.close();
        }
        if (socket != null) {
            socket.close();
        }
    }
    
    /**
     * Get local port number of current socket
     *
     * @return point that this socket is bound
     */
    public int getLocalPort() {
        // The cast holds because the socket is bound to an InetSocketAddress.
        return ((InetSocketAddress) socket.getLocalSocketAddress()).getPort();
    }
    
    /**
     * Socket listener on connection broken
     *
     */
    @Override
    public void onConnectionBroken() {
        
        // A broken connection runs the full shutdown; an IOException from it is only logged.
        try {
            shutdown();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Get current connection context. To get current state of changeable context's attributes
     *
     * @return current connection context
     */
    public ConnectionContext getContext() {
        // Returns the live context object that control listeners update, not a snapshot.
        return context;
    }
}
