package cp.constraints.shortpath.timeWindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import caching.SubsetsumStore;

import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.timeWindows.constraints.SPTWConstraint;
import cp.constraints.shortpath.timeWindows.tests.TreeSetTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TreeSet;

import org.chocosolver.solver.Model;
import org.junit.Test;

public class TimeWindowsTest {

	// the index of the partition of v into the given parts (largest first)
	private static int part(int v, int... parts) {
		for (int p = 0; p < SubsetsumStore.getNbPart(v); p++) {
			if (Arrays.equals(SubsetsumStore.getPart(v, p), parts)) {
				return p;
			}
		}
		throw new IllegalArgumentException();
	}

	@Test
	public void treeSetTestKeepsOneLabelPerCosts() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			TreeSetTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().split("\\R");
		assertEquals("Size: 3", lines[0]);
		assertEquals("false", lines[1]);
		assertEquals(6, lines.length);
		// added last, the labels with costs (1, 1) that compare equal keep the first one added
		assertTrue(lines[3], lines[3].startsWith("Label k=1 b=1 path=[1, 4]"));
		assertTrue(lines[4], lines[4].startsWith("Label k=2 b=1"));
		assertTrue(lines[5], lines[5].startsWith("Label k=3 b=2"));
	}

	@Test
	public void fewestBlocksOfARowWithinB() {
		// {2} {3,2} {3}: two blocks of weight sum 5, the row's complexity; one block cannot make 2, 5, 3
		ShortestPathTimeWindows sptw = new ShortestPathTimeWindows(new int[] { 2, 5, 3 }, 5);
		sptw.compute();
		assertEquals(2, sptw.getMin());
		// below the complexity no decomposition is left
		sptw = new ShortestPathTimeWindows(new int[] { 2, 5, 3 }, 4);
		sptw.compute();
		assertEquals(-1, sptw.getMin());
	}

	@Test
	public void labelsKeptAreThoseNoOtherBeatsInBothCostsWithinTheBounds() {
		// into partition {4,2} of the last cell of 3 4 6: {3} {4} {4,2} costs k=3, b=9 and
		// {2,1} {2,1,1} {4,2} costs k=4, b=8; three blocks {4,2,x} cannot make 3 and 4 with b < 9
		int[] row = { 3, 4, 6 };
		int[][] nodes = { { 0, 1, 2 }, { 0, 1, 2, 3, 4 }, { part(6, 4, 2) } };
		ShortestPathTimeWindows sptw = new ShortestPathTimeWindows(row, 0);
		assertEquals("[(3,9), (4,8)]", costs(sptw.sweep(nodes, 100, 100, true)[2][nodes[2][0]]));
		assertEquals("[(4,8)]", costs(sptw.sweep(nodes, 100, 8, true)[2][nodes[2][0]]));
		assertEquals("[(3,9)]", costs(sptw.sweep(nodes, 3, 100, true)[2][nodes[2][0]]));
		// into {1} after 2: {2} {1} costs k=2, b=3, then {1,1} {1} costs k=2, b=2 and drops it
		sptw = new ShortestPathTimeWindows(new int[] { 2, 1 }, 0);
		assertEquals("[(2,2)]", costs(sptw.sweep(new int[][] { { part(2, 2), part(2, 1, 1) }, { 0 } }, 100, 100, true)[1][0]));
	}

	@Test
	public void constraintKeepsOnlyPartitionsOnAPathWithinKAndB() throws Exception {
		// 2 5 3 within K <= 2 and B <= 5: only {2} {3,2} {3} is left, which needs K >= 2 and B >= 5
		Model m = new Model();
		IntDomainVar[] P = new IntDomainVar[3];
		int[] row = { 2, 5, 3 };
		for (int j = 0; j < 3; j++) {
			P[j] = new IntDomainVar(m.intVar(0, SubsetsumStore.getNbPart(row[j]) - 1));
		}
		IntDomainVar K = new IntDomainVar(m.intVar(0, 2));
		IntDomainVar B = new IntDomainVar(m.intVar(0, 5));
		new SPTWConstraint(P, K, B, row).propagate();
		assertTrue(P[0].isInstantiatedTo(part(2, 2)));
		assertTrue(P[1].isInstantiatedTo(part(5, 3, 2)));
		assertTrue(P[2].isInstantiatedTo(part(3, 3)));
		assertEquals(2, K.getInf());
		assertEquals(5, B.getInf());
	}

	private static String costs(TreeSet<Label> labels) {
		StringBuilder s = new StringBuilder();
		for (Label l : labels) {
			s.append(s.length() == 0 ? "[" : ", ").append("(" + l.k + "," + l.b + ")");
		}
		return s.append("]").toString();
	}
}
