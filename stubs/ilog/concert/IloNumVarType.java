/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

/**
 * getTypeValue gives Float 0, Int 1, Bool 2: CpxNumVar indexes its type codes with it.
 */
public enum IloNumVarType {
	Float, Int, Bool;

	public int getTypeValue() {
		return ordinal();
	}
}
