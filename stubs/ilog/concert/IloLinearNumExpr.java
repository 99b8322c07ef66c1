/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

public interface IloLinearNumExpr extends IloNumExpr {
	double getConstant() throws IloException;

	IloLinearNumExprIterator linearIterator();

	void addTerms(double[] coef, IloNumVar[] var, int start, int len) throws IloException;
}
