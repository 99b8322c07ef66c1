/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

/**
 * The coefficients a new variable gets in one objective or constraint, installed once the
 * variable exists.
 */
public abstract class IloColumn {
	public abstract void install(IloNumVar var) throws IloException;
}
