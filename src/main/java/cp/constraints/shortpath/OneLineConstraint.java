package cp.constraints.shortpath;

import caching.SubsetsumStore;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.IntUnaryOperator;

import utils.CheckedArray;

/**
 * Shortest-path constraint on one row: the blocks that the row needs fit in K.
 * Cells are the layers of a graph whose nodes are the partitions still in the cell's domain
 * (a zero cell has the empty partition only). Going from partition y of cell j-1 to partition x
 * of cell j costs sum over b of weight(b) * max(0, occ_x[b] - occ_y[b]), so a path costs
 * sum over b of weight(b) * blocks_b. Here weight(b) = 1; BLineConstraint and OneVLineConstraint
 * only change the weights.
 */
public class OneLineConstraint extends SConstraint{

	protected static final int INF = Integer.MAX_VALUE / 2;

	protected int n;
	protected int[] row;
	protected IntDomainVar bound;
	
	// weight of a block of coefficient b, for b up to the largest value of the row
	protected int[] weight;
	
	// partitions with the same occurrences on the weighted coefficients share a node:
	// cls[j][p] is the node of partition p of cell j
	protected int[][] cls;
	// occ[j][c][b] is the occurrence of b in node c of cell j (0 where weight(b) = 0)
	protected int[][][] occ;
	// parts[j][c] lists the b with occ[j][c][b] > 0
	protected int[][][] parts;
	
	// work arrays: nodes alive, forward and backward distances
	protected boolean[][] alive;
	protected int[][] fwd;
	protected int[][] bwd;
	protected int[] zero;

	public OneLineConstraint(IntDomainVar[] P_row, IntDomainVar K, int[] row){
		this(P_row, K, row, b -> 1);
	}
	
	protected OneLineConstraint(IntDomainVar[] P_row, IntDomainVar bound, int[] row, IntUnaryOperator w){
		super(withBound(P_row, bound));
		this.n = row.length;
		this.row = row;
		this.bound = bound;
		int max = 0;
		for (int j = 0; j < n; j++) {
			max = Math.max(max, row[j]);
		}
		weight = new int[max+1];
		for (int b = 1; b <= max; b++) {
			weight[b] = w.applyAsInt(b);
		}
		zero = new int[max+1];
		cls = new int[n][];
		occ = new int[n][][];
		parts = new int[n][][];
		alive = new boolean[n][];
		fwd = new int[n][];
		bwd = new int[n][];
		for (int j = 0; j < n; j++) {
			int nbp = row[j] == 0 ? 1 : SubsetsumStore.getNbPart(row[j]);
			cls[j] = new int[nbp];
			HashMap<CheckedArray, Integer> nodes = new HashMap<CheckedArray, Integer>();
			for (int p = 0; p < nbp; p++) {
				int[] o = new int[max+1];
				if (row[j] != 0) {
					int[] op = SubsetsumStore.getOccPart(row[j], p);
					for (int b = 1; b <= row[j]; b++) {
						if (weight[b] != 0) o[b] = op[b];
					}
				}
				CheckedArray key = new CheckedArray(o);
				Integer c = nodes.get(key);
				if (c == null) {
					c = nodes.size();
					nodes.put(key, c);
				}
				cls[j][p] = c;
			}
			int nbc = nodes.size();
			occ[j] = new int[nbc][];
			parts[j] = new int[nbc][];
			for (CheckedArray key : nodes.keySet()) {
				int c = nodes.get(key);
				int[] o = key.getArray();
				occ[j][c] = o;
				int k = 0;
				for (int b = 1; b <= max; b++) {
					if (o[b] > 0) k++;
				}
				parts[j][c] = new int[k];
				k = 0;
				for (int b = 1; b <= max; b++) {
					if (o[b] > 0) parts[j][c][k++] = b;
				}
			}
			alive[j] = new boolean[nbc];
			fwd[j] = new int[nbc];
			bwd[j] = new int[nbc];
		}
	}
	
	private static IntDomainVar[] withBound(IntDomainVar[] P_row, IntDomainVar bound){
		IntDomainVar[] all = new IntDomainVar[P_row.length+1];
		System.arraycopy(P_row, 0, all, 0, P_row.length);
		all[P_row.length] = bound;
		return all;
	}
	
	/**
	 * Cost of going from occurrences y to node c of cell j.
	 */
	protected final int cost(int[] y, int j, int c){
		int[] x = occ[j][c];
		int[] ps = parts[j][c];
		int sum = 0;
		for (int k = 0; k < ps.length; k++) {
			int b = ps[k];
			if (x[b] > y[b]) sum += weight[b] * (x[b] - y[b]);
		}
		return sum;
	}
	
	// marks the nodes that hold a partition still in the cell's domain
	protected void markAlive(){
		for (int j = 0; j < n; j++) {
			boolean[] a = alive[j];
			Arrays.fill(a, false);
			if (row[j] == 0) {
				a[0] = true;
				continue;
			}
			IntDomainVar x = vars[j];
			int[] cj = cls[j];
			for (int v = x.getInf(); v != Integer.MAX_VALUE; v = x.getNextDomainValue(v)) {
				a[cj[v]] = true;
			}
		}
	}
	
	protected void backward(){
		int[] b = bwd[n-1];
		for (int c = 0; c < b.length; c++) {
			b[c] = alive[n-1][c] ? 0 : INF;
		}
		for (int j = n-2; j >= 0; j--) {
			int[] bn = bwd[j+1];
			boolean[] an = alive[j+1];
			b = bwd[j];
			for (int d = 0; d < b.length; d++) {
				int best = INF;
				if (alive[j][d]) {
					int[] y = occ[j][d];
					for (int c = 0; c < bn.length; c++) {
						if (an[c] && bn[c] < best) {
							int v = bn[c] + cost(y, j+1, c);
							if (v < best) best = v;
						}
					}
				}
				b[d] = best;
			}
		}
	}
	
	protected void forward(){
		int[] f = fwd[0];
		for (int c = 0; c < f.length; c++) {
			f[c] = alive[0][c] ? cost(zero, 0, c) : INF;
		}
		for (int j = 1; j < n; j++) {
			int[] fp = fwd[j-1];
			boolean[] ap = alive[j-1];
			f = fwd[j];
			for (int c = 0; c < f.length; c++) {
				int best = INF;
				if (alive[j][c]) {
					for (int d = 0; d < fp.length; d++) {
						if (ap[d] && fp[d] < best) {
							int v = fp[d] + cost(occ[j-1][d], j, c);
							if (v < best) best = v;
						}
					}
				}
				f[c] = best;
			}
		}
	}

	@Override
	public void propagate() throws ContradictionException {
		markAlive();
		forward();
		int min = INF;
		for (int c = 0; c < fwd[n-1].length; c++) {
			min = Math.min(min, fwd[n-1][c]);
		}
		if (min >= INF) {
			throw new ContradictionException("no path on the line");
		}
		bound.updateInf(min);
		int sup = bound.getSup();
		backward();
		for (int j = 0; j < n; j++) {
			if (row[j] == 0) continue;
			IntDomainVar x = vars[j];
			int[] cj = cls[j];
			int[] f = fwd[j];
			int[] b = bwd[j];
			for (int v = x.getInf(); v != Integer.MAX_VALUE; v = x.getNextDomainValue(v)) {
				int c = cj[v];
				if (f[c] + b[c] > sup) {
					x.removeVal(v);
				}
			}
		}
	}
	
	/**
	 * A shortest path over the current domains: for each cell, a partition still in its domain.
	 */
	public int[] getShortestPath(){
		markAlive();
		backward();
		int[] path = new int[n];
		int[] y = zero;
		for (int j = 0; j < n; j++) {
			int best = INF;
			int bc = -1;
			for (int c = 0; c < bwd[j].length; c++) {
				if (alive[j][c] && bwd[j][c] < INF) {
					int v = cost(y, j, c) + bwd[j][c];
					if (v < best) {
						best = v;
						bc = c;
					}
				}
			}
			y = occ[j][bc];
			if (row[j] != 0) {
				IntDomainVar x = vars[j];
				int v = x.getInf();
				while (cls[j][v] != bc) {
					v = x.getNextDomainValue(v);
				}
				path[j] = v;
			}
		}
		return path;
	}
}
