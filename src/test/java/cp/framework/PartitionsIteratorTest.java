/*
 * Checks counts and lists from a PartitionsIterator built for 6 against fixed expected values.
 */
package cp.framework;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class PartitionsIteratorTest {

	@Test
	public void countsAndFiltersPartitions() {
		PartitionsIterator pit = new PartitionsIterator(6);
		assertEquals(1, pit.countNbPartitions(1));
		// 44583 is the number of integer partitions of 41.
		assertEquals(44583, pit.countNbPartitions(41));
		assertEquals(4, pit.partListND(6).size());
		List<int[]> parts = pit.getPartitions(3, 3);
		assertEquals(2, parts.size());
		// Each returned array has three entries adding up to the 6 given to the constructor.
		for (int[] p : parts) {
			assertEquals(3, p.length);
			assertEquals(6, p[0] + p[1] + p[2]);
		}
	}
}
