/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

public enum IloObjectiveSense {
	Minimize(1), Maximize(-1);

	private final int _value;

	IloObjectiveSense(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
