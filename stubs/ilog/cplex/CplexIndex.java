/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import java.io.Serializable;

/**
 * The position of a column or row in CplexI; CplexI renumbers it in place when an earlier one is
 * deleted, and sets it to -1 when its own is.
 */
class CplexIndex implements Serializable {
	private static final long serialVersionUID = 6130546180447435373L;

	int _index;

	CplexIndex(int index) {
		_index = index;
	}

	int getIndex() {
		return _index;
	}

	int getValue() {
		return _index;
	}
}
