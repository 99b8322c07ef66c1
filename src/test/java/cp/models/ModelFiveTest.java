package cp.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import tests.ModelTest;

public class ModelFiveTest {

	// B* = 8; no 3 weights summing to 8 decompose all rows, {4,2,1,1} does (checked by hand):
	// row 1 = 4*0010 + 2*0100 + 1111 + 0001, row 2 = 2*1110 + 0111 + 0110,
	// row 3 = 4*1000 + 2*0011 + 1000 + 0011
	private static final int[][] I = { { 1, 3, 5, 2 }, { 2, 4, 4, 1 }, { 5, 0, 3, 3 } };

	@Test
	public void startFindsTheSmallestCardinality() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			ModelTest.run(new String[] { "five", "Instances/imrt-instances/debugmat/mat3x4.dat", "30" });
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString(), buffer.toString().contains("B* = 8"));
		assertTrue(buffer.toString(), buffer.toString().contains("Result: 4"));
	}

	@Test
	public void aWeightingPassesOnlyWhenEveryRowDecomposes() {
		ModelFive m = new ModelFive(I, 30000);
		assertTrue(m.solveForWeights(new int[] { 4, 2, 1, 1 }, I));
		// the 1 and the 5 = 3 + 1 + 1 of row 1 need one weight-1 block over the 3 between them,
		// which only a 3 can form
		assertFalse(m.solveForWeights(new int[] { 3, 3, 1, 1 }, I));
		// no subset of the weights sums to the 1 in row 1
		assertFalse(m.solveForWeights(new int[] { 2, 2, 2, 2 }, I));
	}
}
