/*
 * Presents received data as an InputStream: a 2048-byte buffer is refilled from
 * channel.transport.receiveData whenever bufferLength is 0, and both read methods drain it. close
 * only sets the channel's inputClosed flag, which the single-byte read checks.
 */
package krc.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple buffered socket input stream facade.
 *
 */
class SocketInputStream extends InputStream {

    final Channel channel;
    /**
     * Intenal data buffer
     */
    private byte[] buffer = new byte[2048];
    /**
     * Current buffer position
     */
    private int bufferPosition;
    /**
     * Total buffer length
     */
    private int bufferLength;

    SocketInputStream(Channel channel) {
        super();
        this.channel = channel;
    }

    void fillBuffer() throws IOException {

        // The count receiveData returns becomes the readable length, and reading restarts at
        // position 0.
        bufferLength = channel.transport.receiveData(buffer);
        bufferPosition = 0;
    }

    @Override
    public void close() {
        channel.inputClosed = true;
    }

    @Override
    public synchronized int read() {

        int curValue = 0xff;

        if (channel.inputClosed) {
            return -1;
        }

        if (bufferLength == 0) {
            try {
                fillBuffer();
            } catch (IOException ex) {
                return -1;
            }
        }

        if (bufferPosition < bufferLength) {
            // Bytes are signed in Java; the mask below maps byte -1 to 255 so data never looks
            // like end of stream.
            curValue = buffer[bufferPosition++];

            // Buffer consumed: refill on the next read
            if (bufferPosition == bufferLength) {
                bufferLength = 0;
            }

            return curValue & 0xff;
        } else {
            // A fill that produced no bytes reports end of stream and forces another fill on the
            // next call.
            bufferLength = 0;
        }

        return -1;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {

        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        if (bufferLength == 0) {
            try {
                fillBuffer();
            } catch (IOException ex) {
                return -1;
            }
        }

        if (bufferPosition >= bufferLength) {
            return -1;
        }

        // Reads never cross into a new fill: with position 2000, length 2048 and len 100, only 48
        // bytes are copied.
        if (bufferPosition + len > bufferLength) {
            len = bufferLength - bufferPosition;
        }

        if (len > 0) {

            System.arraycopy(buffer, bufferPosition, b, off, len);
            bufferPosition += len;

            // Zeroing bufferLength marks the buffer consumed so the next read refills it.
            if (bufferPosition == bufferLength) {
                bufferLength = 0;
            }

            return len;
        }

        return 0;
    }
}
