/*
 * Gives the shared term arrays a double view for IloLinearNumExpr, passing the constant and
 * coefficients through unchanged. Iteration goes through LinNumIterator, which forwards every call
 * to a base LinIterator. makeCopy rebuilds the expression through the copy manager's modeler,
 * using the copied variables and the same coefficients.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;

import java.util.NoSuchElementException;

class CpxLinearNumExpr
extends CpxLinearExpr
implements IloLinearNumExpr
{
	private static final long serialVersionUID = 5330889822171719280L;

	public double getConstant() throws IloException {
		return _const;
	}

	public void setConstant(double constant) throws IloException {
		_const = constant;
	}

	public IloLinearNumExprIterator linearIterator() {
		return new LinNumIterator(this);
	}

	CpxLinearNumExpr() {
		super();
	}

	protected CpxLinearNumExpr(double[] coef, CpxNumVar[] var, int start, int len, double c) {
		super(coef, var, start, len, c);
	}

	/**
	 * Passes the backing _vals array with length _num, so only used slots reach the copy. Each
	 * variable is replaced by the manager's copy of it.
	 */
	public IloCopyable makeCopy(IloCopyManager  manager) throws IloException {
		IloLinearNumExpr copy = manager.getModeler().linearNumExpr(getConstant());
		IloNumVar[] vars = new IloNumVar[_num];
		for (int i = 0; i < _num; i++) {
			vars[i] = (IloNumVar)manager.getCopy(_vars[i]);
		}
		copy.addTerms(_vals, vars, 0, _num);
		return copy;
	}
	/**
	 * Wraps a base cursor instead of extending it, and every method forwards to it, so removals
	 * and updates act on the expression directly.
	 */
	class LinNumIterator implements IloLinearNumExprIterator {
		LinNumIterator(CpxLinearNumExpr sp) {
			it = new CpxLinearExpr.LinIterator(sp);
		}

		final public boolean MoveNext() {return it.MoveNext();}
		final public void Reset() {it.Reset();}
		final public Object getCurrent() {return it.getCurrent();}

		/**
		 * Advances first; getValue then reads the coefficient of the variable returned.
		 */
		final public  IloNumVar nextNumVar() throws NoSuchElementException {    
			return it.nextCpxVar();
		}

		final public Object next() throws NoSuchElementException {
			return it.nextCpxVar();
		}
		final public double getValue() throws IllegalStateException {
			return it.getCpxValue();
		}
		final public void setValue(double val) throws IllegalStateException {
			it.setCpxValue(val);
		}
		final public boolean hasNext() {
			return it.hasNext();
		}

		final public void remove() throws IllegalStateException {
			it.remove();
		}
		final public void setNumVar(IloNumVar   var)throws IllegalStateException {
			it.setNumVar(var);
		}
		CpxLinearExpr.LinIterator it;

	}
}
