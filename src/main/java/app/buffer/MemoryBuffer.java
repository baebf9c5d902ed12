/*
 * In-memory form of the same ring buffer as FileBuffer. One array is seen through two views whose
 * positions serve as the write and read pointers. Writes wrap to index zero at capacity, and reads
 * stop at readLimit and wrap after the writer has. All of this state is guarded by the monitor,
 * with wait and notify between readers and writers.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 使用内存构建的线程安全流缓存。
 */
public class MemoryBuffer implements StreamBuffer {

    private final int capacity;
    private final ByteBuffer writeBuffer;
    private final ByteBuffer readBuffer;
    private long readLimit; // end of the readable data in the buffer
    private int unread;

    public MemoryBuffer(int capacity) {
        this.capacity = capacity;
        this.writeBuffer = ByteBuffer.allocate(capacity);
        ((Buffer) this.writeBuffer).limit(capacity);
        // duplicate shares the backing array but keeps its own position, so reads see every write
        // while the pointers move apart; readBuffer.capacity() equals capacity, which read's wrap
        // check relies on.
        this.readBuffer = this.writeBuffer.duplicate();
    }

    @Override
    public int available() {
        return this.unread;
    }

    @Override
    public synchronized int skip(int count) {
        if (count > this.unread) {
            count = this.unread;
        }
        this.unread -= count;
        if (this.readLimit >= this.readBuffer.position() + count) {
            ((Buffer) this.readBuffer).position(this.readBuffer.position() + count);
        } else {
            ((Buffer) this.readBuffer).position((int) (this.readBuffer.position() + count - this.readLimit));
            // A skip past readLimit continues from index zero: position 7, readLimit 8 and skip 3
            // land at 2, and readLimit takes the write position.
            this.readLimit = this.writeBuffer.position();
        }
        notify();
        return count;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) {
        // Blocks while the reader is at readLimit and either the writer has not wrapped or nothing
        // is unread; otherwise it rewinds to index zero.
        while (this.readLimit == this.readBuffer.position()) {
            if (this.readLimit < this.writeBuffer.position()
                    || this.readLimit != this.readBuffer.capacity()
                    || this.unread <= 0) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            } else {
                ((Buffer) this.readBuffer).position(0);
                this.readLimit = this.writeBuffer.position();
                break;
            }
        }
        if (this.readLimit >= this.readBuffer.position() + length) {
            System.arraycopy(this.readBuffer.array(), this.readBuffer.arrayOffset() + this.readBuffer.position(), buffer, offset, length);
            ((Buffer) this.readBuffer).position(this.readBuffer.position() + length);
        } else {
            // Only the bytes up to readLimit are copied, so a caller may get less than length and
            // must read again for the wrapped part.
            length = (int) (this.readLimit - this.readBuffer.position());
            System.arraycopy(this.readBuffer.array(), this.readBuffer.arrayOffset() + this.readBuffer.position(), buffer, offset, length);
            ((Buffer) this.readBuffer).position(this.readBuffer.position() + length);
        }
        this.unread -= length;
        notify();
        return length;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length, boolean drop) {
        if (length > this.capacity) {
            throw new ArrayIndexOutOfBoundsException("Writing length is larger than max buffer size.");
        }

        // After skip, unread falls by length or to zero, and length is at most capacity, so the
        // wait loop below does not block.
        if (drop && this.unread + length > this.capacity) {
            this.skip(length);
        }
        while (this.unread + length > this.capacity) {
            try {
                wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Example with capacity 8, write position 6 and length 5: the first part of 2 fills 6..7,
        // readLimit becomes 8, the other 3 go to 0..2, and the write position ends at 3.
        if (this.capacity - (this.writeBuffer.position() + length) < 0) {
            int firstPart = this.capacity - this.writeBuffer.position();
            System.arraycopy(buffer, offset, this.writeBuffer.array(), this.writeBuffer.arrayOffset() + this.writeBuffer.position(), firstPart);
            this.readLimit = this.capacity;
            ((Buffer) this.writeBuffer).position(0);

            System.arraycopy(buffer, offset + firstPart, this.writeBuffer.array(), this.writeBuffer.arrayOffset() + this.writeBuffer.position(), length - firstPart);
            ((Buffer) this.writeBuffer).position(length - firstPart);
        } else {
            System.arraycopy(buffer, offset, this.writeBuffer.array(), this.writeBuffer.arrayOffset() + this.writeBuffer.position(), length);
            ((Buffer) this.writeBuffer).position(this.writeBuffer.position() + length);
        }
        this.unread += length;
        if (this.readLimit < this.writeBuffer.position()) {
            this.readLimit = this.writeBuffer.position();
        }
        notify();
    }

    @Override
    public void close() {

    }
}
