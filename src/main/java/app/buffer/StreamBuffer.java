/*
 * Contract of a blocking byte ring buffer: writers add bytes, readers read or skip them, and
 * available counts unread bytes.
 */
package app.buffer;

import java.io.IOException;

public interface StreamBuffer {

    int available();

    int skip(int count) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(byte[] buffer, int offset, int length, boolean drop) throws IOException;

    void close();
}
