/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

public enum IloNumVarBoundType {
	Lower(-1), Upper(1);

	private final int _value;

	IloNumVarBoundType(int value) {
		_value = value;
	}

	public int getTypeValue() {
		return _value;
	}
}
