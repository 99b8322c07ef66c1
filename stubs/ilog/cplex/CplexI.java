/*
 * Stand-in for the engine behind IBM CPLEX's Java API, which no registry serves; written
 * from its callers in this package. It keeps the model the Cpx classes hand it and passes the
 * solving to ojAlgo.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloObjectiveSense;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * The model as the engine holds it: one column per variable in use, one row per installed linear
 * range, and a linear objective. Columns and rows are known by the CplexIndex objects handed out
 * when they were added; deleting one renumbers the later ones in place, so every holder of an
 * index sees the new position. Bounds at or beyond +-1e20 count as infinite.
 *
 * Set variables, general constraints (max, piecewise linear, indicator), SOS and quadratic
 * constraints have no counterpart in ojAlgo's linear and integer models and no job of this project
 * reaches them: their members throw.
 */
class CplexI {

	private static final class Col {
		final CpxNumVar _var;
		final CplexIndex _idx;
		double _lb;
		double _ub;
		byte _type;
		double _obj;
		// value in the last solution, NaN when the column had none
		double _x = Double.NaN;

		Col(CpxNumVar var, CplexIndex idx) {
			_var = var;
			_idx = idx;
		}
	}

	private static final class Row {
		final CpxRange _rng;
		final CplexIndex _idx;
		double _lb;
		double _ub;
		// nonzero coefficients in the order they came; a zero removes the entry
		final LinkedHashMap<Col, Double> _nz = new LinkedHashMap<>();

		Row(CpxRange rng, CplexIndex idx, double lb, double ub) {
			_rng = rng;
			_idx = idx;
			_lb = lb;
			_ub = ub;
		}
	}

	int _registerAdd;
	IloCplexModeler _modeler;
	private boolean _open;
	private final ArrayList<Col> _cols = new ArrayList<>();
	private final ArrayList<Row> _rows = new ArrayList<>();
	private int _sense = IloObjectiveSense.Minimize.getValue();
	private final Map<IloCplex.IntParam, Integer> _params = new EnumMap<>(IloCplex.IntParam.class);
	private IloCplex.Status _status = IloCplex.Status.Unknown;
	private double _objValue = Double.NaN;

	/**
	 * A closed engine (open false) accepts no model objects; CpxExtractable keeps one as the mark of
	 * ended objects.
	 */
	CplexI(boolean open) {
		_open = open;
	}

	IloCplexModeler getModeler() {
		return _modeler;
	}

	private static IloException unsupported(String what) {
		return new IloException(what + " are not supported: the ojAlgo engine has no such constructs");
	}

	/**
	 * Refuses objects when this engine is closed, and objects of another engine.
	 */
	void checkCplexI(CpxExtractable obj) throws IloException {
		if (!_open)
			throw new IloException("the model has been ended");
		if (obj.getCplexI() != null && obj.getCplexI() != this)
			throw new IloException("object of another model: " + obj);
	}

	// ---------------------------------------------------------------- columns

	private Col col(int j) throws IloException {
		if (j < 0 || j >= _cols.size())
			throw new IloException("no column " + j);
		return _cols.get(j);
	}

	void useVars(CpxNumVar[] vars, int start, int n, boolean use) throws IloException {
		for (int i = start; i < start + n; i++)
			useVar(vars[i], use);
	}

	/**
	 * Gives var a column if it has none. A counted use (use true) of a sub-variable also installs
	 * what defines it, through its own reference count. Plain columns stay until delColumn.
	 */
	void useVar(CpxNumVar var, boolean use) throws IloException {
		checkCplexI(var);
		if (var._varIndex == null) {
			Col c = new Col(var, new CplexIndex(_cols.size()));
			c._lb = var.getCpxLB();
			c._ub = var.getCpxUB();
			c._type = var.getCpxType();
			_cols.add(c);
			var.setIndex(c._idx, this);
		}
		if (use && var instanceof CpxSubVar)
			((CpxSubVar) var).userInstall(_modeler);
	}

	void unUseVars(CpxNumVar[] vars, int start, int n) throws IloException {
		for (int i = start; i < start + n; i++)
			unUseVar(vars[i]);
	}

	void unUseVar(CpxNumVar var) throws IloException {
		if (var instanceof CpxSubVar)
			((CpxSubVar) var).userUninstall(_modeler);
	}

	/**
	 * Removes the column from the rows and the objective; the later columns move down by one.
	 */
	void delColumn(CplexIndex idx) throws IloException {
		Col c = col(idx._index);
		for (Row r : _rows)
			r._nz.remove(c);
		_cols.remove(c._idx._index);
		for (int j = c._idx._index; j < _cols.size(); j++)
			_cols.get(j)._idx._index = j;
		c._idx._index = -1;
	}

	void setLB(CplexIndex idx, double lb) throws IloException {
		col(idx._index)._lb = lb;
	}

	void setUB(CplexIndex idx, double ub) throws IloException {
		col(idx._index)._ub = ub;
	}

	/**
	 * type is 'C', 'I', 'B', 'S' or 'N' (continuous, integer, binary, semi-continuous,
	 * semi-integer).
	 */
	void setType(CplexIndex idx, byte type) throws IloException {
		col(idx._index)._type = type;
	}

	int getNcols() {
		return _cols.size();
	}

	/**
	 * Column-wise nonzeros of columns first..last: those of column j are at cbeg[j - first] up to
	 * cbeg[j - first + 1] in rowInd[0] (row indices) and vals[0].
	 */
	void getColumns(int first, int last, int[] cbeg, int[][] rowInd, double[][] vals) throws IloException {
		ArrayList<Integer> ind = new ArrayList<>();
		ArrayList<Double> val = new ArrayList<>();
		for (int j = first; j <= last; j++) {
			Col c = col(j);
			cbeg[j - first] = ind.size();
			for (Row r : _rows) {
				Double v = r._nz.get(c);
				if (v != null) {
					ind.add(r._idx._index);
					val.add(v);
				}
			}
		}
		cbeg[last - first + 1] = ind.size();
		rowInd[0] = ind.stream().mapToInt(Integer::intValue).toArray();
		vals[0] = val.stream().mapToDouble(Double::doubleValue).toArray();
	}

	// ---------------------------------------------------------------- rows

	private Row row(int i) throws IloException {
		if (i < 0 || i >= _rows.size())
			throw new IloException("no row " + i);
		return _rows.get(i);
	}

	private static void addTo(Row r, Col c, double v) {
		double s = r._nz.getOrDefault(c, 0.0) + v;
		if (s == 0.0)
			r._nz.remove(c);
		else
			r._nz.put(c, s);
	}

	/**
	 * Adds the row lb <= sum of val[k] * column cols[k], k < nnz, <= ub; repeated columns add up.
	 */
	CplexIndex addRow(CpxRange rng, double lb, double ub, int nnz, int[] cols, double[] val) throws IloException {
		Row r = new Row(rng, new CplexIndex(_rows.size()), lb, ub);
		for (int k = 0; k < nnz; k++)
			addTo(r, col(cols[k]), val[k]);
		_rows.add(r);
		return r._idx;
	}

	/**
	 * Adds n rows; the terms of row i are at beg[i] up to beg[i + 1] in cols and val.
	 */
	CplexIndex[] addRows(int n, CpxRange[] rngs, double[] lb, double[] ub, int[] beg, CplexIndex[] cols,
			double[] val) throws IloException {
		CplexIndex[] ret = new CplexIndex[n];
		for (int i = 0; i < n; i++) {
			Row r = new Row(rngs[i], new CplexIndex(_rows.size()), lb[i], ub[i]);
			for (int k = beg[i]; k < beg[i + 1]; k++)
				addTo(r, col(cols[k]._index), val[k]);
			_rows.add(r);
			ret[i] = r._idx;
		}
		return ret;
	}

	void delRows(CplexIndex idx) throws IloException {
		delRows(new CplexIndex[] { idx }, 0, 1);
	}

	/**
	 * Deletes the rows; the remaining ones are renumbered, keeping their order.
	 */
	void delRows(CplexIndex[] idx, int start, int n) throws IloException {
		for (int k = start; k < start + n; k++)
			row(idx[k]._index)._idx._index = -1;
		_rows.removeIf(r -> r._idx._index < 0);
		for (int i = 0; i < _rows.size(); i++)
			_rows.get(i)._idx._index = i;
	}

	CpxRange getRange(int i) throws IloException {
		return row(i)._rng;
	}

	int _getNrows() {
		return _rows.size();
	}

	int getNrows() {
		return _rows.size();
	}

	/**
	 * Counts the nonzeros of the rows i with rowFlags[i] != 0.
	 */
	int getNNZs(int[] rowFlags) {
		int nnz = 0;
		for (int i = 0; i < _rows.size(); i++)
			if (rowFlags[i] != 0)
				nnz += _rows.get(i)._nz.size();
		return nnz;
	}

	private Row rowOf(CpxRange rng) throws IloException {
		CplexIndex idx = rng.getIndex();
		return idx == null || idx._index < 0 ? null : row(idx._index);
	}

	/**
	 * Reads the rows of rngs[start..start+n) into position k = 0..n-1 of the arrays that are not
	 * null; ranges not installed are skipped.
	 */
	void getCpxRows(CpxRange[] rngs, int start, int n, double[] lb, double[] ub, CpxNumVar[][] vars,
			double[][] vals) throws IloException {
		for (int k = 0; k < n; k++) {
			Row r = rowOf(rngs[start + k]);
			if (r == null)
				continue;
			if (lb != null)
				lb[k] = r._lb;
			if (ub != null)
				ub[k] = r._ub;
			if (vars != null)
				vars[k] = r._nz.keySet().stream().map(c -> c._var).toArray(CpxNumVar[]::new);
			if (vals != null)
				vals[k] = r._nz.values().stream().mapToDouble(Double::doubleValue).toArray();
		}
	}

	/**
	 * As getCpxRows, with column indices in place of the variables.
	 */
	void getRows(CpxRange[] rngs, int start, int n, double[] lb, double[] ub, int[][] ind, double[][] vals)
			throws IloException {
		getCpxRows(rngs, start, n, lb, ub, null, vals);
		for (int k = 0; ind != null && k < n; k++) {
			Row r = rowOf(rngs[start + k]);
			if (r != null)
				ind[k] = r._nz.keySet().stream().mapToInt(c -> c._idx._index).toArray();
		}
	}

	void setLHS(CplexIndex idx, double lb) throws IloException {
		row(idx._index)._lb = lb;
	}

	void setRHS(CplexIndex idx, double ub) throws IloException {
		row(idx._index)._ub = ub;
	}

	void setLRHS(CplexIndex idx, double lb, double ub) throws IloException {
		Row r = row(idx._index);
		r._lb = lb;
		r._ub = ub;
	}

	void setNZ(CplexIndex row, CplexIndex col, double val) throws IloException {
		Row r = row(row._index);
		Col c = col(col._index);
		r._nz.remove(c);
		addTo(r, c, val);
	}

	void setNZs(CplexIndex[] rows, CplexIndex[] cols, double[] val, int start, int n) throws IloException {
		for (int k = start; k < start + n; k++)
			setNZ(rows[k], cols[k], val[k]);
	}

	void setNZs(int[] rows, int[] cols, double[] val, int n) throws IloException {
		for (int k = 0; k < n; k++)
			setNZ(row(rows[k])._idx, col(cols[k])._idx, val[k]);
	}

	void addNZ(CplexIndex row, CplexIndex col, double val) throws IloException {
		addTo(row(row._index), col(col._index), val);
	}

	void addNZs(int[] rows, int[] cols, double[] val, int n) throws IloException {
		for (int k = 0; k < n; k++)
			addTo(row(rows[k]), col(cols[k]), val[k]);
	}

	CplexIndex addIndicator(CpxRange rng, CplexIndex indVar, int nnz, double[] val, CpxNumVar[] vars, char sense,
			double rhs, String name) throws IloException {
		throw unsupported("indicator constraints");
	}

	// ---------------------------------------------------------------- quadratic constraints

	CplexIndex addQC(CpxRange rng, double lb, double ub, int lnnz, double[] lval, int[] lind, int qnnz,
			double[] qval, int[] qind1, int[] qind2, String name) throws IloException {
		throw unsupported("quadratic constraints");
	}

	void delQC(CplexIndex idx) throws IloException {
		throw unsupported("quadratic constraints");
	}

	/**
	 * No installed range is quadratic, since addQC refuses them.
	 */
	boolean isQC(CpxRange rng) {
		return false;
	}

	void getCpxQC(CpxRange rng, double[] lb, double[] ub, CpxNumVar[][] lvars, double[][] lvals, CpxNumVar[][] q1,
			CpxNumVar[][] q2, double[][] qvals) throws IloException {
		throw unsupported("quadratic constraints");
	}

	// ---------------------------------------------------------------- objective

	/**
	 * Replaces the objective by sum of lval[k] * column lind[k], k < lnnz.
	 */
	void setObjective(IloObjectiveSense sense, int lnnz, CplexIndex[] lind, double[] lval, int qnnz,
			double[] qval, CplexIndex[] qind1, CplexIndex[] qind2) throws IloException {
		if (qnnz > 0)
			throw unsupported("quadratic objectives");
		_sense = sense.getValue();
		for (Col c : _cols)
			c._obj = 0.0;
		for (int k = 0; k < lnnz; k++)
			col(lind[k]._index)._obj += lval[k];
	}

	void setObjCoef(CplexIndex idx, double val) throws IloException {
		col(idx._index)._obj = val;
	}

	void setObjCoefs(CplexIndex[] idx, double[] val, int start, int n) throws IloException {
		for (int k = start; k < start + n; k++)
			setObjCoef(idx[k], val[k]);
	}

	/**
	 * The value of an IloObjectiveSense: 1 minimize, -1 maximize.
	 */
	void setSense(int sense) {
		_sense = sense;
	}

	// ---------------------------------------------------------------- SOS

	CplexIndex addSOS(CpxSOS sos, byte type, int start, int n, CpxNumVar[] vars, double[] wgt, String name)
			throws IloException {
		throw unsupported("special ordered sets");
	}

	void delSOSs(CplexIndex[] idx, int start, int n) throws IloException {
		throw unsupported("special ordered sets");
	}

	void getCpxSOSs(int first, int last, byte[] types, CpxNumVar[][] vars, double[][] wgts) throws IloException {
		throw unsupported("special ordered sets");
	}

	// ---------------------------------------------------------------- general constraints

	CplexIndex addMax(CpxMaxExpr max, CplexIndex res, boolean b, double cst, int n, int[] pos, double[] val,
			CpxSubExpr[] vars, String name) throws IloException {
		throw unsupported("max constraints");
	}

	CplexIndex addPWL(CpxPWLVar pwl, CplexIndex res, double[] pts, double[] slopes, double a, double fa,
			CplexIndex arg, String name) throws IloException {
		throw unsupported("piecewise linear constraints");
	}

	void deleteGC(CplexIndex idx, int typeCode) throws IloException {
		throw unsupported("general constraints and set variables");
	}

	// ---------------------------------------------------------------- set variables

	CplexIndex addSetVar(CpxIntSetVar var, String name) throws IloException {
		throw unsupported("set variables");
	}

	void changeSetVar(CpxIntSetVar var) throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarCard(CpxIntSetCardVar var, CplexIndex card, CplexIndex set, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarMember(CpxGC cst, CplexIndex ind, CplexIndex set, int element, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarDomain(CpxGC cst, CplexIndex set, int[] elements, boolean b1, boolean b2, boolean b3,
			boolean b4, String name) throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarEq(CpxIntSetEq cst, CplexIndex set1, CplexIndex set2, String name) throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarNEq(CpxIntSetNEq cst, CplexIndex set1, CplexIndex set2, String name) throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarNEqCst(CpxIntSetNEq cst, CplexIndex set, int[] elements, String name) throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarIntersect(CpxIntSetIntersect cst, CplexIndex set1, CplexIndex set2, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarNullIntersect(CpxIntSetNullIntersect cst, CplexIndex set1, CplexIndex set2, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarIntersection(CpxIntSetEqIntersection cst, CplexIndex set, CplexIndex set1, CplexIndex set2,
			String name) throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarUnion(CpxIntSetEqUnion cst, CplexIndex set, CplexIndex set1, CplexIndex set2, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarSubset(CpxIntSetSubset cst, CplexIndex set1, CplexIndex set2, boolean strict, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarMax(CpxIntSetEqMax cst, CplexIndex set, CplexIndex var, double[] c, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarMin(CpxIntSetEqMin cst, CplexIndex set, CplexIndex var, double[] c, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	CplexIndex addSetVarSum(CpxIntSetEqSum cst, CplexIndex set, CplexIndex var, double[] c, String name)
			throws IloException {
		throw unsupported("set variables");
	}

	// ---------------------------------------------------------------- solving (for IloCplex)

	void setParam(IloCplex.IntParam param, int value) {
		_params.put(param, value);
	}

	private static Double limit(double bound) {
		return Math.abs(bound) >= 1e20 ? null : Double.valueOf(bound);
	}

	/**
	 * Solves the model with ojAlgo, integer and binary columns as integer variables; true when a
	 * solution was found.
	 */
	boolean solve() throws IloException {
		if (!_open)
			throw new IloException("the model has been ended");
		ExpressionsBasedModel model = new ExpressionsBasedModel();
		Variable[] x = new Variable[_cols.size()];
		for (Col c : _cols) {
			if (c._type != 'C' && c._type != 'I' && c._type != 'B')
				throw unsupported("semi-continuous variables");
			double lb = c._type == 'B' ? Math.max(c._lb, 0.0) : c._lb;
			double ub = c._type == 'B' ? Math.min(c._ub, 1.0) : c._ub;
			x[c._idx._index] = model.addVariable("x" + c._idx._index).lower(limit(lb)).upper(limit(ub))
					.integer(c._type != 'C').weight(c._obj);
			c._x = Double.NaN;
		}
		for (Row r : _rows) {
			Expression e = model.addExpression("r" + r._idx._index).lower(limit(r._lb)).upper(limit(r._ub));
			for (Map.Entry<Col, Double> t : r._nz.entrySet())
				e.set(x[t.getKey()._idx._index], t.getValue().doubleValue());
		}
		Optimisation.Result res = _sense < 0 ? model.maximise() : model.minimise();
		Optimisation.State s = res.getState();
		if (s == Optimisation.State.UNBOUNDED)
			_status = IloCplex.Status.Unbounded;
		else if (s.isOptimal())
			_status = IloCplex.Status.Optimal;
		else if (s.isFeasible())
			_status = IloCplex.Status.Feasible;
		else if (s == Optimisation.State.INFEASIBLE)
			_status = IloCplex.Status.Infeasible;
		else
			_status = IloCplex.Status.Unknown;
		boolean solved = _status == IloCplex.Status.Optimal || _status == IloCplex.Status.Feasible;
		_objValue = solved ? res.getValue() : Double.NaN;
		for (Col c : _cols)
			c._x = solved ? res.doubleValue(c._idx._index) : Double.NaN;
		return solved;
	}

	IloCplex.Status getStatus() {
		return _status;
	}

	double getObjValue() throws IloException {
		if (Double.isNaN(_objValue))
			throw new IloException("no solution: status " + _status);
		return _objValue;
	}

	/**
	 * The value of var in the last solution.
	 */
	double getValue(CpxNumVar var) throws IloException {
		if (var.getCplexI() != this || var._varIndex == null || Double.isNaN(col(var._varIndex._index)._x))
			throw new IloException("no value for " + var + ": not in the solved model");
		return col(var._varIndex._index)._x;
	}

	/**
	 * Closes the engine and drops its model.
	 */
	void end() {
		_open = false;
		_cols.clear();
		_rows.clear();
	}
}
