package caching;

import cp.framework.PartitionsIterator;

import java.util.List;

/**
 * Static store of the integer partitions of every value up to the largest one asked for. The
 * partitions of v are numbered 0..getNbPart(v)-1 in the order PartitionsIterator generates them;
 * 0 has the empty partition only. The store grows on demand.
 */
public class SubsetsumStore {

	// parts[v][p] are the parts of partition p of v
	private static int[][][] parts = new int[0][][];
	// occ[v][p][b] is how many parts of partition p of v equal b, for b up to the largest stored value
	private static int[][][] occ = new int[0][][];

	/**
	 * Sizes the store for values up to n.
	 */
	public SubsetsumStore(int n) {
		ensure(n);
	}

	private static void ensure(int n) {
		if (n < parts.length) {
			return;
		}
		int[][][] newParts = new int[n + 1][][];
		int[][][] newOcc = new int[n + 1][][];
		newParts[0] = new int[][] { {} };
		for (int v = 1; v <= n; v++) {
			if (v < parts.length) {
				newParts[v] = parts[v];
			} else {
				List<int[]> l = new PartitionsIterator(v).getUnsortedPartitions();
				newParts[v] = l.toArray(new int[l.size()][]);
			}
		}
		// every occurrence array covers every stored value, whatever the partitioned value is
		for (int v = 0; v <= n; v++) {
			newOcc[v] = new int[newParts[v].length][n + 1];
			for (int p = 0; p < newParts[v].length; p++) {
				for (int b : newParts[v][p]) {
					newOcc[v][p][b]++;
				}
			}
		}
		parts = newParts;
		occ = newOcc;
	}

	public static int getNbPart(int v) {
		ensure(v);
		return parts[v].length;
	}

	public static int[] getPart(int v, int p) {
		ensure(v);
		return parts[v][p];
	}

	public static int[] getOccPart(int v, int p) {
		ensure(v);
		return occ[v][p];
	}
}
