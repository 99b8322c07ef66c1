/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

/**
 * The modeler of mathematical programs, for the objects that makeCopy rebuilds only there.
 */
public interface IloMPModeler extends IloModeler {
	IloSOS1 SOS1(IloNumVar[] var, double[] val, String name) throws IloException;

	IloSOS2 SOS2(IloNumVar[] var, double[] val, String name) throws IloException;

	IloNumExpr prod(double val, IloNumVar var1, IloNumVar var2) throws IloException;

	IloNumExpr max(IloNumExpr[] exprs) throws IloException;

	IloNumExpr max(IloNumExpr expr, double val) throws IloException;

	IloSemiContVar semiContVar(double sclb, double ub, IloNumVarType type, String name) throws IloException;

	IloConversion conversion(IloNumVar[] vars, IloNumVarType[] types, String name) throws IloException;

	IloNumExpr piecewiseLinear(IloNumExpr expr, double[] points, double[] slopes, double a, double fa)
			throws IloException;

	IloLPMatrix LPMatrix(String name) throws IloException;
}
