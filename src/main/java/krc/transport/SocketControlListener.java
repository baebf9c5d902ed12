package krc.transport;

import java.util.logging.Level;

import krc.packet.AckPacket;
import krc.packet.NakPacket;

/**
 * Default socket control connection listener facade
 *
 */
class SocketControlListener implements ControlListener {

    final Channel owner;
    /*
     * ACK counter
     */
    private int ackCounter;

    SocketControlListener(Channel owner) {
        this.owner = owner;
        this.ackCounter = 0;
    }

    /**
     * On periodic timer
     *
     */
    @Override
    public void onTimer() {
        // Needs owner.context set, so it may only run after the handshake.
        owner.context.setInterPacketInterval(5000000);
    }

    /**
     * On ACK event
     *
     * @param context connection context
     * @param packet control packet
     */
    @Override
    public void onAck(ConnectionContext context, AckPacket packet) {

        // Acts only while the window still holds its initial value 16; a maximum of 16 leaves it
        // unchanged.
        if (context.getWindowSize() == 16) {
            context.setWindowSize(context.getMaxWindowSize());
        }
    }

    /**
     * On NAK event
     *
     * @param context connectin context
     * @param packet control packet
     */
    @Override
    public void onNak(ConnectionContext context, NakPacket packet) {


        if (Channel.logger.isLoggable(Level.FINE)) {
            Channel.logger.log(Level.FINE, "Client NAK report: " + packet);
        }
    }
}
