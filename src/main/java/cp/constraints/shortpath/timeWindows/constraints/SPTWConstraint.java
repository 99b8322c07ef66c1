package cp.constraints.shortpath.timeWindows.constraints;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.timeWindows.Label;
import cp.constraints.shortpath.timeWindows.ShortestPathTimeWindows;

import java.util.TreeSet;

/**
 * The blocks and the weight sum that a row needs fit in K and in B together, on one path of the
 * row's layered graph (see ShortestPathTimeWindows). Removes every partition through which no path
 * has k <= sup(K) and b <= sup(B), and raises inf(K) and inf(B) to what the remaining paths need.
 */
public class SPTWConstraint extends SConstraint {

	protected IntDomainVar[] P_row;
	protected IntDomainVar K;
	protected IntDomainVar B;
	protected int n;
	// the graph and the label sweeps; its own bound B is not used here
	protected ShortestPathTimeWindows sptw;

	public SPTWConstraint(IntDomainVar[] P_row, IntDomainVar K, IntDomainVar B, int[] row) {
		super(allVars(P_row, K, B));
		this.P_row = P_row;
		this.K = K;
		this.B = B;
		n = row.length;
		sptw = new ShortestPathTimeWindows(row, 0);
	}

	private static IntDomainVar[] allVars(IntDomainVar[] P_row, IntDomainVar K, IntDomainVar B) {
		IntDomainVar[] all = new IntDomainVar[P_row.length + 2];
		System.arraycopy(P_row, 0, all, 0, P_row.length);
		all[P_row.length] = K;
		all[P_row.length + 1] = B;
		return all;
	}

	@Override
	public void propagate() throws ContradictionException {
		int maxK = K.getSup();
		int maxB = B.getSup();
		int[][] nodes = new int[n][];
		for (int j = 0; j < n; j++) {
			nodes[j] = new int[P_row[j].getDomainSize()];
			int p = P_row[j].getInf();
			for (int x = 0; x < nodes[j].length; x++) {
				nodes[j][x] = p;
				p = P_row[j].getNextDomainValue(p);
			}
		}
		TreeSet<Label>[][] fw = sptw.sweep(nodes, maxK, maxB, true);
		TreeSet<Label>[][] bw = sptw.sweep(nodes, maxK, maxB, false);

		// the forward labels of the last cell are the whole paths within both bounds
		int minK = Integer.MAX_VALUE;
		int minB = Integer.MAX_VALUE;
		for (int p : nodes[n - 1]) {
			for (Label l : fw[n - 1][p]) {
				minK = Math.min(minK, l.k);
				minB = Math.min(minB, l.b);
			}
		}
		if (minK == Integer.MAX_VALUE) {
			throw new ContradictionException("no path of row within K and B");
		}
		K.updateInf(minK);
		B.updateInf(minB);

		for (int j = 0; j < n; j++) {
			for (int p : nodes[j]) {
				if (!supported(fw[j][p], bw[j][p], maxK, maxB)) {
					P_row[j].removeVal(p);
				}
			}
		}
	}

	// some forward label f and backward label g of the node have f.k+g.k <= maxK and f.b+g.b <= maxB
	private boolean supported(TreeSet<Label> fw, TreeSet<Label> bw, int maxK, int maxB) {
		for (Label f : fw) {
			// the backward labels within maxK - f.k blocks, the last of them has the smallest b
			Label g = bw.floor(new Label(null, null, maxK - f.k, Integer.MAX_VALUE));
			if (g != null && f.b + g.b <= maxB) {
				return true;
			}
		}
		return false;
	}
}
