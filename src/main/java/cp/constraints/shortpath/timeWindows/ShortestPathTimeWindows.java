package cp.constraints.shortpath.timeWindows;

import caching.SubsetsumStore;

import java.util.TreeSet;

/**
 * Fewest blocks for one row among its decompositions whose weight sum is at most B, by a label
 * algorithm over the layered graph of the row: the cells are the layers, the partitions of a
 * cell's value its nodes (a zero cell has the empty partition only). The edge from partition p
 * into partition q adds k = sum_b max(0, occ_q[b]-occ_p[b]) blocks of weight sum
 * sum_b b*max(0, occ_q[b]-occ_p[b]). Every node keeps the labels that no other label there
 * equals or beats in both costs.
 */
public class ShortestPathTimeWindows {

	protected int[] row;
	protected int B;
	protected int n;
	// the largest value of the row: occurrence vectors are read up to this index
	protected int max = 0;
	// occ[j][p] is the occurrence vector of partition p of row[j]
	protected int[][][] occ;
	// the occurrence vector of the empty partition, at the source and at the sink
	protected int[] none;
	// what cells 0..j need at least: a block and the weight of every rise, the first cell rising from 0
	protected int[] lbK, lbB;

	protected int min = -1;

	public ShortestPathTimeWindows(int[] row, int B) {
		this.row = row;
		this.B = B;
		n = row.length;
		for (int v : row) {
			max = Math.max(max, v);
		}
		// sizes the store first, so that every vector fetched below reaches index max
		SubsetsumStore.getNbPart(max);
		none = SubsetsumStore.getOccPart(0, 0);
		occ = new int[n][][];
		lbK = new int[n];
		lbB = new int[n];
		for (int j = 0; j < n; j++) {
			occ[j] = new int[SubsetsumStore.getNbPart(row[j])][];
			for (int p = 0; p < occ[j].length; p++) {
				occ[j][p] = SubsetsumStore.getOccPart(row[j], p);
			}
			int rise = Math.max(0, row[j] - (j == 0 ? 0 : row[j - 1]));
			lbK[j] = (j == 0 ? 0 : lbK[j - 1]) + (rise > 0 ? 1 : 0);
			lbB[j] = (j == 0 ? 0 : lbB[j - 1]) + rise;
		}
	}

	public void compute() {
		int[][] nodes = new int[n][];
		for (int j = 0; j < n; j++) {
			nodes[j] = new int[occ[j].length];
			for (int p = 0; p < nodes[j].length; p++) {
				nodes[j][p] = p;
			}
		}
		TreeSet<Label>[][] sets = sweep(nodes, Integer.MAX_VALUE, B, true);
		min = -1;
		for (TreeSet<Label> set : sets[n - 1]) {
			// the first label of a set has its fewest blocks
			if (!set.isEmpty() && (min == -1 || set.first().k < min)) {
				min = set.first().k;
			}
		}
	}

	/**
	 * The fewest blocks found by compute(), or -1 when no decomposition has weight sum at most B.
	 */
	public int getMin() {
		return min;
	}

	/**
	 * The labels of the nodes nodes[j] of every cell j (sets[j][p], null for a partition not in
	 * nodes[j]), forward from the source or backward from the sink: a forward label at cell j
	 * carries the costs of the edges up to cell j, a backward one those after it, so a path
	 * through a node costs a forward plus a backward label of that node. Labels whose k or b,
	 * with what the other cells need at least, exceeds maxK or maxB are dropped.
	 */
	@SuppressWarnings("unchecked")
	public TreeSet<Label>[][] sweep(int[][] nodes, int maxK, int maxB, boolean forward) {
		TreeSet<Label>[][] sets = new TreeSet[n][];
		TreeSet<Label> start = new TreeSet<Label>();
		start.add(new Label(new int[0], none, 0, 0));
		TreeSet<Label>[] prev = new TreeSet[] { start };
		for (int step = 0; step < n; step++) {
			int j = forward ? step : n - 1 - step;
			int restK = forward ? lbK[n - 1] - lbK[j] : lbK[j];
			int restB = forward ? lbB[n - 1] - lbB[j] : lbB[j];
			sets[j] = new TreeSet[occ[j].length];
			for (int q : nodes[j]) {
				TreeSet<Label> set = new TreeSet<Label>();
				sets[j][q] = set;
				for (TreeSet<Label> from : prev) {
					if (from == null || from.isEmpty()) {
						continue;
					}
					// the labels of a node share its occurrence vector, hence the edge costs
					int[] later = forward ? occ[j][q] : from.first().occ;
					int[] earlier = forward ? from.first().occ : occ[j][q];
					int dk = 0;
					int db = 0;
					for (int b = 1; b <= max; b++) {
						int d = later[b] - earlier[b];
						if (d > 0) {
							dk += d;
							db += b * d;
						}
					}
					for (Label l : from) {
						int k = l.k + dk;
						int b = l.b + db;
						// labels come by increasing k
						if (k > maxK - restK) {
							break;
						}
						if (b > maxB - restB) {
							continue;
						}
						Label probe = new Label(null, null, k, b);
						// the label just below has the smallest b among those with no more blocks
						Label below = set.floor(probe);
						if (below != null && below.b <= b) {
							continue;
						}
						Label above;
						while ((above = set.higher(probe)) != null && above.b >= b) {
							set.remove(above);
						}
						int[] path = new int[l.path.length + 1];
						System.arraycopy(l.path, 0, path, forward ? 0 : 1, l.path.length);
						path[forward ? l.path.length : 0] = q;
						set.add(new Label(path, occ[j][q], k, b));
					}
				}
			}
			prev = sets[j];
		}
		return sets;
	}
}
