/*
 * Periodically reports lost data to the peer. It takes the loss list entries that getExpired
 * returns for the current RTT, stamps them with the current time, compresses them with LossEncoder
 * and sends them in one NAK packet sized to the MTU.
 */
package krc.transport;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.logging.Level;

import krc.packet.LossEncoder;
import krc.packet.NakPacket;
import krc.timer.PeriodicTask;

/**
 * NAK task. It periodically sends a NAK packet for the sequence numbers
 * in the loss list.
 */
class NakTask extends PeriodicTask {

    final Transport transport;

    public NakTask(Transport transport, long delay, long period) {
        super(delay, period);
        this.transport = transport;
    }

    @Override
    public void onTick() {
        if (transport.lossList.isEmpty()) {
            // loss list is empty
            return;
        }

        int[] seqNumber = transport.lossList.getExpired(
            transport.channel.getContext().getRtt());
        
        if (seqNumber.length <= 0) {
            return;  // nothing to do
        }
        
        final NakPacket nak = new NakPacket(
            new byte[transport.channel.getContext().getMtu()], 0, 16);

        // number of 4 byte loss entries that fit behind the 16 byte header
        int numberOfIntegers = (transport.channel.getContext().getMtu() 
            - 16) / 4;
        int lossInfoLength;
        // Caps the entries to what fits after the 16 byte header, e.g. MTU 1500 gives (1500 - 16)
        // / 4 = 371. Entries past the cap are neither updated nor sent in this tick.
        if (seqNumber.length >= numberOfIntegers) {
            lossInfoLength = numberOfIntegers;
        } else {
            lossInfoLength = seqNumber.length;
        }

        long currentTime = System.currentTimeMillis()
                - transport.startTime;

        for (int i = 0;
                i < lossInfoLength;
                i++) {
            // Only the entries actually sent get the new time, measured from startTime.
            transport.lossList.update(seqNumber[i], currentTime);
        }

        IntBuffer intBuf =
            LossEncoder.encode(seqNumber, 0, lossInfoLength);
        
        while (intBuf.hasRemaining()) {
            nak.addLoss(intBuf.get());
        }
        
        nak.setTimestamp(
            (int) (System.currentTimeMillis() - transport.startTime));
        
        if (Transport.LOGGER.isLoggable(Level.FINER)) {
           Transport.LOGGER.log(Level.FINER, "NAK packet sent: " + nak);
        }
        try {
            transport.sendPacket(nak.getData(), 0, nak.getLength());
        } catch (IOException ex) {
            // A send failure stops the task for good.
            stop();
        }
    }
}
