/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

/**
 * Not an IloLinearNumExpr: the two getConstant return types differ.
 */
public interface IloLinearIntExpr extends IloIntExpr {
	int getConstant() throws IloException;

	IloLinearIntExprIterator linearIterator();

	void addTerms(int[] coef, IloIntVar[] var, int start, int len) throws IloException;
}
