package cp.constraints.shortpath.timeWindows;

import java.util.Arrays;

/**
 * A label of the resource-constrained shortest path over the layered graph of a row: the
 * partitions chosen so far, the occurrence vector of the last one (the node the label sits on,
 * from which the cost of the next edge is computed), and its two costs, k the blocks added and
 * b their weight sum.
 * Labels compare by (k, b) only, so a TreeSet keeps one label per pair of costs; equals also
 * compares the arrays.
 */
public class Label implements Comparable<Label> {

	public final int[] path;
	public final int[] occ;
	public final int k;
	public final int b;

	public Label(int[] path, int[] occ, int k, int b) {
		this.path = path;
		this.occ = occ;
		this.k = k;
		this.b = b;
	}

	public int compareTo(Label l) {
		if (k != l.k) {
			return k < l.k ? -1 : 1;
		}
		return b < l.b ? -1 : (b == l.b ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Label)) {
			return false;
		}
		Label l = (Label) o;
		return k == l.k && b == l.b && Arrays.equals(path, l.path) && Arrays.equals(occ, l.occ);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * k + b) + Arrays.hashCode(path);
	}

	@Override
	public String toString() {
		return "Label k=" + k + " b=" + b + " path=" + Arrays.toString(path) + " occ=" + Arrays.toString(occ);
	}
}
