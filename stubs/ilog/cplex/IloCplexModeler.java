/*
 * Stand-in for the modeler class of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in this package and in linear.shortestpath, with the members they use
 * only.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;
import ilog.concert.IloRange;
import ilog.concert.IloSOS1;
import ilog.concert.IloSOS2;

import java.util.Arrays;

/**
 * Builds the model objects of this package (CpxNumVar, CpxLinearNumExpr, CpxRange, CpxObjective)
 * and adds them to its CplexI through their installCon.
 */
public class IloCplexModeler {

	/**
	 * An error with the engine's status code.
	 */
	public static class Exception extends IloException {
		private static final long serialVersionUID = -1843529417467322447L;

		final int _status;

		public Exception(int status, String msg) {
			super(msg);
			_status = status;
		}
	}

	private final CplexI _cplexi;

	/**
	 * Package-private in this stub, unlike IBM CPLEX, whose IloCplexModeler constructor is public,
	 * so here code outside ilog.cplex gets a modeler only by building an IloCplex.
	 */
	IloCplexModeler() {
		_cplexi = new CplexI(true);
		_cplexi._modeler = this;
	}

	CplexI getCplexI() {
		return _cplexi;
	}

	static CpxNumExpr staticSum(CpxNumExpr e1, CpxNumExpr e2) {
		CpxLinkedExpr sum = new CpxLinkedExpr(e1);
		sum.add(e2);
		return sum;
	}

	private static CpxNumExpr diff(IloNumExpr e1, IloNumExpr e2) {
		return staticSum((CpxNumExpr) e1, new CpxNegative((CpxNumExpr) e2));
	}

	// ---------------------------------------------------------------- variables

	public IloNumVar numVar(double lb, double ub) throws IloException {
		return new CpxNumVar(lb, ub, IloNumVarType.Float, null);
	}

	public IloNumVar[] numVarArray(int n, double lb, double ub) throws IloException {
		CpxNumVar[] vars = new CpxNumVar[n];
		for (int i = 0; i < n; i++)
			vars[i] = new CpxNumVar(lb, ub, IloNumVarType.Float, null);
		return vars;
	}

	public IloIntVar boolVar() throws IloException {
		return new CpxNumVar(0, 1, IloNumVarType.Bool, null);
	}

	public IloIntVar[] boolVarArray(int n) throws IloException {
		CpxNumVar[] vars = new CpxNumVar[n];
		for (int i = 0; i < n; i++)
			vars[i] = new CpxNumVar(0, 1, IloNumVarType.Bool, null);
		return vars;
	}

	public IloIntVar[] intVarArray(int n, int lb, int ub) throws IloException {
		CpxNumVar[] vars = new CpxNumVar[n];
		for (int i = 0; i < n; i++)
			vars[i] = new CpxNumVar(lb, ub, IloNumVarType.Int, null);
		return vars;
	}

	// ---------------------------------------------------------------- expressions

	public IloNumExpr sum(IloNumVar[] vars) throws IloException {
		return sum(vars, 0, vars.length);
	}

	public IloNumExpr sum(IloNumVar[] vars, int start, int n) throws IloException {
		CpxLinearNumExpr e = new CpxLinearNumExpr();
		for (int i = start; i < start + n; i++)
			e.addTerm(1.0, vars[i]);
		return e;
	}

	public IloNumExpr scalProd(IloNumVar[] vars, int[] vals) throws IloException {
		CpxLinearNumExpr e = new CpxLinearNumExpr();
		e.addTerms(vals, vars, 0, vars.length);
		return e;
	}

	public IloNumExpr scalProd(double[] vals, IloNumVar[] vars) throws IloException {
		CpxLinearNumExpr e = new CpxLinearNumExpr();
		e.addTerms(vals, vars, 0, vals.length);
		return e;
	}

	// ---------------------------------------------------------------- constraints, not added

	public IloRange eq(IloNumExpr e, double v) throws IloException {
		return new CpxRange(null, v, (CpxNumExpr) e, v, null);
	}

	public IloRange eq(IloNumExpr e1, IloNumExpr e2) throws IloException {
		return new CpxRange(null, 0.0, diff(e1, e2), 0.0, null);
	}

	public IloRange ge(IloNumExpr e, double v) throws IloException {
		return new CpxRange(null, v, (CpxNumExpr) e, Double.MAX_VALUE, null);
	}

	public IloRange le(IloNumExpr e, double v) throws IloException {
		return new CpxRange(null, -Double.MAX_VALUE, (CpxNumExpr) e, v, null);
	}

	public IloConstraint and(IloConstraint c1, IloConstraint c2, String name) throws IloException {
		return new CpxAnd(c1, c2, name);
	}

	public IloSOS1 SOS1(IloNumVar[] vars, double[] wgt, int start, int n) throws IloException {
		return new CpxSOS1(null, Arrays.copyOf(vars, vars.length, CpxNumVar[].class), wgt, start, n, null);
	}

	public IloSOS2 SOS2(IloNumVar[] vars, double[] wgt, int start, int n, String name) throws IloException {
		return new CpxSOS2(null, Arrays.copyOf(vars, vars.length, CpxNumVar[].class), wgt, start, n, name);
	}

	// ---------------------------------------------------------------- the model

	public IloAddable add(IloAddable obj) throws IloException {
		((CpxExtractable) obj).installCon(_cplexi);
		return obj;
	}

	public IloAddable remove(IloAddable obj) throws IloException {
		((CpxExtractable) obj).uninstallCon();
		return obj;
	}

	public IloRange addEq(IloNumExpr e, double v) throws IloException {
		return (IloRange) add(eq(e, v));
	}

	public IloRange addEq(IloNumExpr e1, IloNumExpr e2) throws IloException {
		return (IloRange) add(eq(e1, e2));
	}

	/**
	 * e1 >= e2.
	 */
	public IloRange addGe(IloNumExpr e1, IloNumExpr e2) throws IloException {
		return (IloRange) add(new CpxRange(null, 0.0, diff(e1, e2), Double.MAX_VALUE, null));
	}

	public IloRange addLe(IloNumExpr e, double v) throws IloException {
		return (IloRange) add(le(e, v));
	}

	public IloObjective addMinimize(IloNumExpr e) throws IloException {
		return (IloObjective) add(new CpxObjective(IloObjectiveSense.Minimize, (CpxNumExpr) e, null));
	}
}
