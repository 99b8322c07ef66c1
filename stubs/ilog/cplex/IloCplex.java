/*
 * Stand-in for the solver class of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in this package and in linear.shortestpath, with the members they use
 * only. The solving is handed to ojAlgo (see CplexI.solve).
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * The modeler that also solves its model.
 */
public class IloCplex extends IloCplexModeler {

	public static class UnknownObjectException extends IloException {
		private static final long serialVersionUID = 2961393581451548541L;

		public UnknownObjectException(Object obj) {
			super("unknown object: " + obj);
		}
	}

	/**
	 * Integer parameters; CplexI keeps their values, which ojAlgo has no use for.
	 */
	public enum IntParam {
		MIPDisplay, VarSel, BarDisplay, ConflictDisplay, NetDisplay, SiftDisplay, SimDisplay, RootAlg
	}

	public enum Status {
		Unknown, Feasible, Optimal, Infeasible, Unbounded
	}

	public IloCplex() throws IloException {
	}

	public void setParam(IntParam param, int value) throws IloException {
		getCplexI().setParam(param, value);
	}

	/**
	 * True when a solution was found.
	 */
	public boolean solve() throws IloException {
		return getCplexI().solve();
	}

	public Status getStatus() throws IloException {
		return getCplexI().getStatus();
	}

	public double getObjValue() throws IloException {
		return getCplexI().getObjValue();
	}

	public double[] getValues(IloNumVar[] vars) throws IloException {
		double[] vals = new double[vars.length];
		for (int i = 0; i < vars.length; i++)
			vals[i] = getCplexI().getValue((CpxNumVar) vars[i]);
		return vals;
	}

	/**
	 * ojAlgo does not report its branch-and-bound node count: always 0.
	 */
	public int getNnodes() {
		return 0;
	}

	public void end() {
		getCplexI().end();
	}
}
