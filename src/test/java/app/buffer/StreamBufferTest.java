package app.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The proxy's ring buffers, in memory and on disk: wrap-around, dropping old data and skipping. */
public class StreamBufferTest {

	static byte[] range(int from, int to) {
		byte[] bytes = new byte[to - from];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (from + i);
		}
		return bytes;
	}

	/** Reads count bytes, in as many reads as the buffer hands out */
	static byte[] read(StreamBuffer buffer, int count) throws IOException {
		byte[] bytes = new byte[count];
		for (int done = 0; done < count;) {
			// read may hand out fewer bytes than asked, for example at the wrap point, so the loop
			// asks again for the rest.
			done += buffer.read(bytes, done, count - done);
		}
		return bytes;
	}

	static void wrapsAroundAndDropsOldestData(StreamBuffer buffer) throws Exception {
		// The buffer holds 10 bytes: reading 5 of these 8 leaves 3, and the next write of 5 runs
		// past the end and wraps.
		buffer.write(range(0, 8), 0, 8, false);
		assertArrayEquals(range(0, 5), read(buffer, 5));
		buffer.write(range(8, 13), 0, 5, false);
		assertArrayEquals(range(5, 13), read(buffer, 8));

		buffer.write(range(20, 28), 0, 8, false);
		// With the flag set the write does not wait for room; the test expects 20 to 23 gone,
		// leaving 24 to 27 and then 40 to 43.
		buffer.write(range(40, 44), 0, 4, true);
		byte[] expected = Arrays.copyOf(range(24, 28), 8);
		System.arraycopy(range(40, 44), 0, expected, 4, 4);
		assertArrayEquals(expected, read(buffer, 8));
		assertEquals(0, buffer.available());

		// A writer waiting for room goes on once the reader skips instead of reading.
		buffer.write(range(0, 8), 0, 8, false);
		Thread writer = new Thread(() -> {
			try {
				buffer.write(range(8, 13), 0, 5, false);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		// Gives the writer time to block before the skip frees room.
		Thread.sleep(100);
		assertEquals(5, buffer.skip(5));
		// A timed join, so a writer that never wakes fails the assertion instead of hanging the
		// test.
		writer.join(2000);
		assertFalse(writer.isAlive());
		assertArrayEquals(range(5, 13), read(buffer, 8));
		buffer.close();
	}

	@Test
	public void memoryAndFileBuffersWrapAroundAndDrop() throws Exception {
		wrapsAroundAndDropsOldestData(new MemoryBuffer(10));
		// The file buffer gets a fresh temporary file.
		File file = File.createTempFile("buffer", "");
		wrapsAroundAndDropsOldestData(new FileBuffer(file.getAbsolutePath(), 10));
	}
}
