/*
 * For random single-row intensities of lengths 10 to 39, checks that ShortestPathTimeWindows and
 * SPModel report the same minimum for the same B, printing how long each one takes.
 */
package cp.constraints.shortpath.timeWindows.tests;

import caching.LoopStore;

import cp.constraints.shortpath.timeWindows.ShortestPathTimeWindows;
import cp.models.SPModel;

import org.junit.Assert;
import org.junit.Test;

import utils.Decomp;

public class SPTWTests {
	
	
	@Test
	public void test1() {
		int maxE = 16;
		new LoopStore(maxE+3);
		for(int i = 10; i < 40; i++) {
			System.out.println("Size: " + i);
			int[] row = new int[i];
			for (int j = 0; j < i; j++) {
				// Math.random is below 1, so each entry lies from 0 to maxE-1, here 0 to 15.
				row[j] = (int) (Math.random() * maxE);
			}
			// Both solvers get this B, computed by Decomp on the one-row matrix.
			int B = new Decomp().tnmu_complexity(new int[][] {row});

			long time = System.currentTimeMillis();
			ShortestPathTimeWindows sptw = new ShortestPathTimeWindows(row, B);

			sptw.compute();
			int minSPTW = sptw.getMin();
			System.out.println("Time for SPTW: " + (System.currentTimeMillis()-time));

			time = System.currentTimeMillis();
			int minCP = new SPModel(new int[][] {row}, B).solve();
			System.out.println("Time for CP: " + (System.currentTimeMillis()-time));
			Assert.assertTrue(minSPTW == minCP);
		}
	}
	
}
