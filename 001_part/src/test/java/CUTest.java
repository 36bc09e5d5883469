/*
 * Checks two start-up helpers of CU. randomStartOrder must give each warrior's start its own queue
 * while varying the turn order, and warriorConflict must flag address ranges that overlap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class CUTest {

	/** Returns the turn order of queue ids after randomStartOrder, checking each queue's start. */
	static String startOrder(int warriors) {
		CU cu = new CU(warriors, 1000, new PrintWriter(new StringWriter()));
		cu.randomStartOrder(100, 200, 300, 400, 500, new Random(), warriors);
		assertEquals(warriors, cu.PCList.size());
		String order = "";
		for (FIFO fifo : cu.PCList) {
			// Queue i is expected to start at 100 times i, so the five offered starts 100 to 500
			// belong to queue ids 1 to 5. The string records the ids in list order.
			assertEquals(100 * fifo.queueID, fifo.getNextAddress());
			order += fifo.queueID;
		}
		return order;
	}

	@Test
	public void randomStartOrderKeepsEachStartInItsOwnQueueAndVariesTheTurns() {
		for (int warriors : new int[] { 2, 5 }) {
			Set<String> orders = new HashSet<>();
			for (int run = 0; run < 20; run++) {
				orders.add(startOrder(warriors));
			}
			// Twenty runs, each with a fresh Random, must give at least two different orders, both
			// for two warriors and for five.
			assertTrue(orders.toString(), orders.size() > 1);
		}
	}

	@Test
	public void warriorsConflictWhenTheirRangesOverlapEitherWay() {
		CU cu = new CU(2, 1000, new PrintWriter(new StringWriter()));
		assertTrue(cu.warriorConflict(100, 104, 102, 106));
		// Here the second range starts before the first and ends inside it, and that also counts
		// as a conflict.
		assertTrue(cu.warriorConflict(100, 104, 98, 102));
		assertFalse(cu.warriorConflict(100, 104, 200, 204));
	}
}
