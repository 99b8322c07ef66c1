/*
 * Gives the shared term arrays an integer view: coefficients and the constant stay doubles inside
 * and are truncated toward zero by an int cast when read, so 2.7 reads as 2 and -2.7 as -2. The
 * iterator reuses the base cursor, and makeCopy rebuilds the expression through the copy manager's
 * modeler with copied variables.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLinearIntExpr;
import ilog.concert.IloLinearIntExprIterator;

import java.util.NoSuchElementException;

class CpxLinearIntExpr
extends CpxLinearExpr
implements IloLinearIntExpr
{
	private static final long serialVersionUID = -7499622318406767008L;

	/**
	 * Inner iterator whose accessors convert between int and the stored doubles. nextIntVar
	 * returns the CpxNumVar from nextCpxVar directly as an IloIntVar.
	 */
	class LinIntIterator extends CpxLinearExpr.LinIterator implements IloLinearIntExprIterator {
		LinIntIterator(CpxLinearIntExpr sp) {
			super(sp);
		}

		public IloIntVar nextIntVar() throws NoSuchElementException {
			return nextCpxVar();
		}

		public Object next() throws NoSuchElementException {
			return nextCpxVar();
		}
		public void setIntVar(IloIntVar var) {
			setNumVar(var);
		}
		public int getValue() throws IllegalStateException {
			return (int)getCpxValue();
		}

		public void setValue(int val) throws IllegalStateException {
			setCpxValue(val);
		}
	}

	public int getConstant() throws IloException {
		return (int)_const;
	}

	public void setConstant(int constant) throws IloException {
		_const = constant;
	}

	public IloLinearIntExprIterator linearIterator() {
		return new LinIntIterator(this);
	}

	protected CpxLinearIntExpr(double[] coef, CpxNumVar[] var, int start, int len, double c) {
		super(coef, var, start, len, c);
	}

	/**
	 * The copy gets the constant and coefficients already truncated to int, as the accessors
	 * return them.
	 */
	public IloCopyable makeCopy(IloCopyManager  manager) throws IloException {
		IloLinearIntExpr copy = manager.getModeler().linearIntExpr(getConstant());
		IloIntVar[] vars = new IloIntVar[_num];
		int[] coef = new int[_num];
		for (int i = 0; i < _num; i++) {
			vars[i] = (IloIntVar)manager.getCopy(_vars[i]);
			coef[i] = (int)_vals[i];
		}
		copy.addTerms(coef, vars, 0, _num);
		return copy;
	}

	/**
	 * nextIntVar is evaluated before getValue, so each value belongs to the variable just advanced
	 * to. Terms are appended without merging.
	 */
	public void add(IloLinearIntExpr expr) throws IloException {
		_const += expr.getConstant();
		IloLinearIntExprIterator it = expr.linearIterator();
		while (it.hasNext()) {
			addTerm(it.nextIntVar(), it.getValue());
		}
	}
}
