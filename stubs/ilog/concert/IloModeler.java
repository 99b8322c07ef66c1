/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

/**
 * The modeler that a copy manager hands to makeCopy.
 */
public interface IloModeler {
	IloNumExpr negative(IloNumExpr e) throws IloException;

	IloConstraint ifThen(IloConstraint left, IloConstraint right) throws IloException;

	IloNumVar numVar(double lb, double ub, IloNumVarType type, String name) throws IloException;

	IloLinearIntExpr linearIntExpr(int constant) throws IloException;

	IloLinearNumExpr linearNumExpr(double constant) throws IloException;

	IloObjective objective(IloObjectiveSense sense, IloNumExpr expr, String name) throws IloException;

	IloRange range(double lb, IloNumExpr expr, double ub, String name) throws IloException;

	IloConstraint or(IloConstraint[] cons) throws IloException;
}
