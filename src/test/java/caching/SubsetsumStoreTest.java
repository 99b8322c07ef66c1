/*
 * Checks the store through LoopStore: the 7 partitions of 5 are distinct, their occurrence arrays
 * count their parts and weigh 5, and growing to 10 keeps partition 3 of 5 as it was.
 */
package caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import utils.CheckedArray;

public class SubsetsumStoreTest {

	@Test
	public void partitionsAndOccurrencesOfAValue() {
		new LoopStore(7);
		assertEquals(7, SubsetsumStore.getNbPart(5));
		Set<CheckedArray> seen = new HashSet<CheckedArray>();
		for (int p = 0; p < SubsetsumStore.getNbPart(5); p++) {
			int[] part = SubsetsumStore.getPart(5, p);
			int[] occ = LoopStore.getOccPart(5, p);
			// occurrence arrays cover every value the store is sized for
			assertTrue(occ.length >= 8);
			int sum = 0;
			for (int b = 1; b < occ.length; b++) {
				int count = 0;
				for (int x : part) {
					count += x == b ? 1 : 0;
				}
				assertEquals(count, occ[b]);
				sum += b * occ[b];
			}
			assertEquals(5, sum);
			// A repeated partition makes add return false.
			assertTrue(seen.add(new CheckedArray(part)));
		}
		// the store grows on demand, keeping the numbering
		int[] first = SubsetsumStore.getPart(5, 3);
		assertEquals(42, SubsetsumStore.getNbPart(10));
		// assertEquals compares these arrays by reference, and ensure carries each old row over as
		// it is.
		assertEquals(first, SubsetsumStore.getPart(5, 3));
		assertTrue(SubsetsumStore.getOccPart(5, 3).length >= 11);
	}
}
