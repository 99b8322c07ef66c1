/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

public interface IloAddable extends IloCopyable {
	String getName();

	void setName(String name);
}
