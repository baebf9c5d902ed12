package krc.transport;

import java.io.IOException;
import java.util.logging.Level;

import krc.packet.KeepAlivePacket;
import krc.timer.PeriodicTask;

/**
 * EXP task. It is reset whenever the peer is heard from; when it expires
 * it sends out a keepalive packet if there is no unacknowledged data, and
 * reports a broken connection after too many expirations.
 */
class ExpTask extends PeriodicTask {

    final Transport transport;

    public ExpTask(Transport transport, long delay, long period) {
        super(delay, period);
        this.transport = transport;
    }

    /**
     * Called when EXP timer expired.
     */
    @Override
    public void onTick() {
        // Nothing happens until a sender exists, and expireCount does not grow either.
        if (transport.channel.sender != null) {
            if (Transport.LOGGER.isLoggable(Level.FINEST)) {
                Transport.LOGGER.log(Level.FINEST, 
                    String.format("Process EXP, expire count = %s.", transport.expireCount));
            }
            // peer is considered dead after too many expirations
            if (transport.expireCount > 16) {
                // expireCount drops back to 1 in Transport.run whenever any packet arrives.
                if (transport.connectionListener != null) {
                    transport.connectionListener.onConnectionBroken();
                }
            }
            
            int unackedNumber = transport.channel.sender.getUnacknowledgedCount();
            // A keep-alive is sent only when nothing is unacknowledged. It is a bare 16 byte
            // header.
            if (unackedNumber == 0) {
                // if there is no unacknowledged data packet, send a keep-alive packet
                KeepAlivePacket keepAlive = new KeepAlivePacket(
                    new byte[16]);
                keepAlive.setTimestamp(
                    (int) (System.currentTimeMillis() - transport.startTime));
                try {
                    transport.sendPacket(keepAlive.getData(), 0, keepAlive.getLength());
                } catch (IOException ex) {
                    stop();
                }
                if (Transport.LOGGER.isLoggable(Level.FINER)) {
                    Transport.LOGGER.log(Level.FINER, "Keepalive packet sent: " + keepAlive);
                }
            } else {
                // the unacknowledged packets have been moved to loss list
                if (Transport.LOGGER.isLoggable(Level.FINE)) {
                    Transport.LOGGER.log(Level.FINE, 
                        // unacknowledged packets moved to loss list.
                        String.format("%s unacknowledged packets moved to loss list.", unackedNumber));
                }
            }
            // The period grows linearly with each tick that goes unanswered.
            transport.expireCount++;
            resetInterval();
        }
    }

    public void resetInterval() {
        // The period is expireCount * (4 * RTT + RTTVar + 10), at least 500. For example, a count
        // of 3, an RTT of 100 and an RTTVar of 20 give 3 * 430 = 1290.
        this.setPeriod(Math.max(
            transport.expireCount * (transport.channel.getContext().getRtt() * 4
            + transport.channel.getContext().getRttVar() + 10), 500L));
    }
}
