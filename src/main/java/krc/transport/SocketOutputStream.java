/*
 * Collects written bytes in a heap buffer of mtu - 16 bytes and hands its contents to
 * channel.sender.sendData whenever it fills or flush or close is called.
 */
package krc.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Simple output buffer socket client.
 *
 */
class SocketOutputStream extends OutputStream {

    final Channel channel;
    /**
     * Max internal storage buffer
     */
    private final ByteBuffer buffer;

    public SocketOutputStream(Channel channel) {
        super();
        this.channel = channel;
        // For an MTU of 1400 the buffer holds 1384 bytes; the handshake rejects MSS values of 16
        // or less.
        this.buffer = ByteBuffer.allocate(channel.context.getMtu() - 16);
    }

    @Override
    public void close() throws IOException {
        flush();
        channel.outputClosed = true;
    }

    @Override
    public void flush() throws IOException {

        if (buffer.position() != 0) {
            ((Buffer) buffer).flip();
            channel.sender.sendData(buffer.array(), 0, buffer.remaining());
            ((Buffer) buffer).clear();
        }
    }

    @Override
    public void write(int b) throws IOException {

        if (channel.outputClosed) {
            throw new IOException("Socket closed.");
        }

        // A full buffer is flushed before the byte goes in, so write never overflows it.
        if (buffer.position() == buffer.limit()) {
            flush();
        }

        buffer.put((byte) (b & 0xff));
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {

        // Large writes are split: with an empty 1384-byte buffer, 3000 bytes send two full
        // 1384-byte chunks and leave 232 buffered until the next flush.
        while (length > buffer.remaining()) {

            int chunkSize = buffer.remaining();

            System.arraycopy(bytes, offset, buffer.array(), buffer.position(), chunkSize);
            ((Buffer) buffer).position(buffer.position() + chunkSize);

            offset += chunkSize;
            length -= chunkSize;

            flush();
        }

        System.arraycopy(bytes, offset, buffer.array(), buffer.position(), length);
        ((Buffer) buffer).position(buffer.position() + length);
    }
}
