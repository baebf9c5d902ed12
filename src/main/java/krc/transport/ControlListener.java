/*
 * Declares callbacks for a timer tick and for received ACK and NAK control packets.
 */
package krc.transport;

import krc.packet.AckPacket;
import krc.packet.NakPacket;

/**
 * Control connection lifecycle events listener
 *
 */
public interface ControlListener {

    void onTimer();
    void onAck(ConnectionContext context, AckPacket control);
    void onNak(ConnectionContext context, NakPacket control);
}
