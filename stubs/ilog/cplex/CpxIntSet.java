/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import java.io.Serializable;
import java.util.TreeSet;

/**
 * A set of ints, in increasing order.
 */
class CpxIntSet implements Serializable {
	private static final long serialVersionUID = -2520314371407366327L;

	private final TreeSet<Integer> _elts = new TreeSet<>();

	boolean contains(int elt) {
		return _elts.contains(elt);
	}

	int size() {
		return _elts.size();
	}

	void add(int elt) {
		_elts.add(elt);
	}

	void remove(int elt) {
		_elts.remove(elt);
	}

	int[] toArray() {
		return _elts.stream().mapToInt(Integer::intValue).toArray();
	}

	public String toString() {
		return _elts.toString();
	}
}
