/*
 * Tests PartitionEliminator's rejected merges, Decomp's complexity figures, row ordering by
 * complexity, and MatrixParser on a multi-line file and on the debug instances it converts.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UtilsJobsTest {

	@Test
	public void invalidPartitionsAreTheMergesOfNeighbouringParts() {
		PartitionEliminator p = new PartitionEliminator();
		p.addInvalids(new int[] { 5, 4, 2, 2 });
		Set<CheckedArray> expected = new HashSet<CheckedArray>();
		// The seven expected keys are every grouping of 5,4,2,2 into runs of adjacent parts, each
		// run replaced by its sum, except the array itself.
		for (int[] a : new int[][] { { 9, 2, 2 }, { 11, 2 }, { 13 }, { 9, 4 }, { 5, 6, 2 }, { 5, 8 }, { 5, 4, 4 } }) {
			expected.add(new CheckedArray(a));
		}
		assertEquals(expected, p.getMap().keySet());
		assertFalse(p.isValid(new int[] { 5, 8 }));
		assertTrue(p.isValid(new int[] { 5, 4, 2, 2 }));
		// The check goes by exact order, so 8,5 passes though 5,8 is rejected.
		assertTrue(p.isValid(new int[] { 8, 5 }));
	}

	@Test
	public void decompositionAndComplexity() {
		Decomp d = new Decomp();
		int[][] I = { { 2, 5, 3, 4 }, { 1, 1, 0, 2 } };
		assertEquals(6, d.tnmu_complexity(I));
		assertEquals(3, d.tnmuRowComplexity(I, 1));
		int[] dec = d.getDecomp(I);
		assertEquals(6, dec[0]);
		assertEquals(6, dec[1]);
		assertArrayEquals(new int[][] { { 2, 5, 3, 4 }, { 1, 1, 0, 2 } }, I);
	}

	@Test
	public void rowsOrderedByComplexityHighestFirst() {
		int[][] I = { { 1, 1 }, { 3, 0 }, { 1, 4 } };
		assertEquals(java.util.Arrays.asList(2, 1, 0), Utils.getOrdering(I, false));
		assertEquals(java.util.Arrays.asList(0, 1, 2), Utils.getOrdering(I, true));
	}

	@Test
	public void parsesAnInstanceFileSplitOverLines() throws Exception {
		File f = File.createTempFile("mat", ".dat");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Rows split across lines check that parsing does not depend on line breaks.
		w.write("nRows=2;\nnCols=3;\nA=[\n[1,2,3],\n[4,5,6]\n];");
		w.close();
		assertArrayEquals(new int[][] { { 1, 2, 3 }, { 4, 5, 6 } }, MatrixParser.parseMatrix(f));
	}

	@Test
	public void convertsTheDebugInstances() throws Exception {
		// main with no arguments writes converted copies of the debug instances under
		// new-imrt-instances; each copy must parse to the same matrix and is deleted afterwards.
		MatrixParser.main(new String[0]);
		File[] in = new File("Instances/imrt-instances/debugmat/").listFiles();
		for (File f : in) {
			File out = new File("Instances/new-imrt-instances/debugmat/" + f.getName());
			assertArrayEquals(MatrixParser.parseMatrix(f), MatrixParser.parseMatrix(out));
			out.delete();
		}
	}
}
