/*
 * Exercises the receiver-side bookkeeping in isolation: LossList, ReceiveBuffer, SpeedEstimator,
 * TimeWindow and AckHistory. Each test builds the object directly, feeds it sequence numbers,
 * packets or timings, and reads back what it keeps. The timing checks rely on real Thread.sleep
 * gaps, so their bounds are wide.
 */
package krc.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import krc.packet.AckPacket;
import krc.packet.DataPacket;

import org.junit.Test;

/** The receiver's loss list, receive buffer, speed and arrival estimates, and ACK history. */
public class ReceiverHistoryTest {

	@Test
	public void lossListKeepsDistinctLossesUntilRemovedAndExpiresThemForNaks() {
		LossList losses = new LossList(2);
		losses.add(7);
		losses.add(4);
		// Adding 4 twice keeps a single entry, and the smallest loss, 4, comes first.
		losses.add(4);
		losses.add(9);
		assertEquals(4, losses.getFirst());
		// A bound of 0 expires 4 and 7 only, in ascending order, though 9 was added after them. A
		// bound of 100000 expires nothing.
		assertArrayEquals(new int[] { 4, 7 }, losses.getExpired(0));
		assertArrayEquals(new int[0], losses.getExpired(100000));
		losses.remove(4);
		assertEquals(7, losses.getFirst());
		losses.remove(7);
		assertTrue(losses.isEmpty());
	}

	@Test
	public void receiveBufferHandsEachPacketOutOnceAndRefusesPastCapacity() {
		ReceiveBuffer buffer = new ReceiveBuffer(2);
		DataPacket packet = new DataPacket(new byte[16]);
		buffer.add(5, new DataPacket(new byte[16]));
		// Sequence 5 is added twice, and the size stays 2. The second packet is the one kept,
		// since remove(5) returns it.
		buffer.add(5, packet);
		buffer.add(6, new DataPacket(new byte[16]));
		assertTrue(buffer.contains(5));
		assertEquals(2, buffer.getSize());
		try {
			// At size 2 a third sequence throws IllegalStateException.
			buffer.add(7, packet);
			fail("a full buffer takes no more");
		} catch (IllegalStateException expected) {
		}
		assertSame(packet, buffer.remove(5));
		assertNull(buffer.remove(5));
		assertFalse(buffer.contains(5));
		assertEquals(1, buffer.getSize());
	}

	@Test
	public void speedAndArrivalIntervalsAreTakenFromTheirMedians() throws Exception {
		SpeedEstimator speeds = new SpeedEstimator();
		// The 900 outlier comes first. Sorted, the sixteen values run 10 to 150 and then 900, and
		// the middle pair 80 and 90 gives 85.
		for (long speed : new long[] { 900, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150 }) {
			speeds.add(speed);
		}
		assertEquals(85, speeds.getMedian());

		// Once the ring has wrapped, intervals run from the oldest record on.
		TimeWindow wrapped = new TimeWindow(9);
		for (int seq = 1; seq <= 12; seq++) {
			wrapped.record(seq);
			Thread.sleep(5);
		}
		assertTrue(wrapped.computeAvgInterval() >= 4000000);

		// One long pause in the middle leaves the median at the usual interval.
		TimeWindow paused = new TimeWindow(10);
		for (int seq = 1; seq <= 10; seq++) {
			paused.record(seq);
			// The 300 ms gap after record 5 is one interval out of nine. The median stays below
			// 40000000 (40 ms), well under that gap.
			Thread.sleep(seq == 5 ? 300 : 5);
		}
		long average = paused.computeAvgInterval();
		assertTrue(average >= 4000000 && average < 40000000);
	}

	/**
	 * Builds an ACK on a 40-byte buffer, carrying its own number and the sequence it acknowledges.
	 */
	static AckPacket ack(int number, int ackedSeq) {
		AckPacket ack = new AckPacket(new byte[40]);
		ack.setSeqNumber(number);
		ack.setAckSequenceNumber(ackedSeq);
		return ack;
	}

	@Test
	public void ackHistoryFindsAcksByNumberAndBySequenceInARing() throws Exception {
		// The history holds two. A third ACK pushes out the first, so number 1 is gone and its
		// timestamp reads -1, while ACK 2 keeps sequence 100 known.
		AckHistory history = new AckHistory(2);
		AckPacket first = ack(1, 100);
		history.add(first);
		Thread.sleep(5);
		history.add(ack(2, 100));
		assertSame(first, history.getAck(1));
		assertTrue(history.contains(100));
		// Two ACKs share sequence 100. The lookup by sequence gives the later timestamp, 5 ms
		// after ACK 1's.
		assertTrue(history.getTimestampByAckSeq(100) > history.getTimestamp(1));

		history.add(ack(3, 120));
		assertNull(history.getAck(1));
		assertEquals(-1, history.getTimestamp(1));
		assertTrue(history.contains(120));
		assertFalse(history.contains(99));
	}
}
