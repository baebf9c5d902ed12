/*
 * Fixed-capacity ring buffer backed by a temporary file, with one handle writing and another
 * reading the same file. Writers append at the write pointer and wrap to offset zero at capacity.
 * Readers consume up to readLimit, the end of data in the current lap, and wrap once the writer
 * has. The pointers and the unread count are guarded by the object's monitor, and each side waits
 * until the other notifies.
 */
package app.buffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 使用临时文件组件的线程安全流数据缓存。
 */
public class FileBuffer implements StreamBuffer {

    private final File file;
    private final RandomAccessFile readFile;
    private final RandomAccessFile writeFile;
    private final long capacity;
    private long readLimit; // end of the readable data in the file
    private int unread;

    public FileBuffer(String bufferFilePath, long capacity) throws IOException {
        this.capacity = capacity;
        this.file = new File(bufferFilePath);
        if (this.file.exists()) {
            this.file.delete();
        }
        this.file.createNewFile();
        this.file.deleteOnExit();
        this.readFile = new RandomAccessFile(this.file, "r");
        this.writeFile = new RandomAccessFile(this.file, "rw");
        // Sizing the file to capacity makes readFile.length() equal capacity, and read compares
        // readLimit against that length to tell whether the writer has wrapped.
        this.writeFile.setLength(capacity);
    }

    @Override
    public int available() {
        return this.unread;
    }

    @Override
    public synchronized int skip(int count) throws IOException {
        if (count > this.unread) {
            count = this.unread;
        }
        this.unread -= count;
        // A skip past readLimit wraps to the file start, same as the memory version.
        if (this.readLimit >= count + this.readFile.getFilePointer()) {
            this.readFile.skipBytes(count);
        } else {
            // Example with capacity 10, read pointer 8, readLimit 10, write pointer 3: skip(4)
            // fails the check above, seeks to 0 and skips 8 + 4 - 10 = 2, and readLimit becomes 3.
            long filePointer = this.readFile.getFilePointer();
            this.readFile.seek(0);
            this.readFile.skipBytes((int) (filePointer + count - this.readLimit));
            this.readLimit = this.writeFile.getFilePointer();
        }
        this.notify();
        return count;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        // Loops while the reader sits at readLimit. It waits when the writer is in the same lap or
        // nothing is unread, and rewinds to offset zero only when readLimit is at the file end and
        // bytes remain.
        while (this.readLimit == this.readFile.getFilePointer()) {
            if (this.readLimit < this.writeFile.getFilePointer()
                    || this.readLimit != this.readFile.length()
                    || this.unread <= 0) {
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            } else {
                this.readFile.seek(0);
                this.readLimit = this.writeFile.getFilePointer();
                break;
            }
        }

        if (this.readLimit >= length + this.readFile.getFilePointer()) {
            this.readFile.read(buffer, offset, length);
        } else {
            // Short read that stops at readLimit. Example with capacity 10: write 6, read 4, then
            // write 6 more (4 at 6..9, 2 at 0..1, readLimit 10). A read of 10 returns 6, and the
            // next read wraps and returns 2.
            length = (int) (this.readLimit - this.readFile.getFilePointer());
            this.readFile.read(buffer, offset, length);
        }
        this.unread -= length;
        this.notify();
        return length;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length, boolean drop) throws IOException {
        if (length > this.capacity) {
            throw new ArrayIndexOutOfBoundsException("Writing length is larger than max buffer size.");
        }

        // In drop mode, skip discards length of the oldest bytes, not just the overflow, so the
        // wait loop below then finds room.
        if (drop && this.unread + length > this.capacity) {
            this.skip(length);
        }
        while (this.unread + length > this.capacity) {
            try {
                this.wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Splits a write that would pass the file end: the first part fills up to capacity,
        // readLimit marks that end, and the rest goes from offset zero.
        if (this.capacity - (this.writeFile.getFilePointer() + length) < 0) {
            int firstPart = (int) (this.capacity - this.writeFile.getFilePointer());
            this.writeFile.write(buffer, offset, firstPart);
            this.readLimit = this.capacity;

            this.writeFile.seek(0);
            this.writeFile.write(buffer, offset + firstPart, length - firstPart);
        } else {
            this.writeFile.write(buffer, offset, length);
        }
        this.unread += length;
        if (this.readLimit < this.writeFile.getFilePointer()) {
            this.readLimit = this.writeFile.getFilePointer();
        }
        this.notify();
    }

    @Override
    public void close() {
        if (this.readFile != null) {
            try {
                this.readFile.close();
            } catch (IOException e) {
            }
        }
        if (this.writeFile != null) {
            try {
                this.writeFile.close();
            } catch (IOException e) {
            }
        }
        if (this.file != null) {
            this.file.delete();
        }
    }
}
