/*
 * Wraps a range constraint as a logical negation. makeRange turns it into a linear range built
 * over the wrapped constraint, and both copy hooks refuse to copy it.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxNot extends CpxGC {
	private static final long serialVersionUID = 3689375210933494335L;
	CpxRange _base;

	/**
	 * Builds a range whose expression has _base as its single term with coefficient 1.0 and bounds
	 * of 0.0 on both sides. The range is tied to this object's CplexI and takes this object's
	 * _varIndex.
	 */
	CpxRange makeRange(CplexI cplex) throws IloException {
		CpxLinearExpr expr = new CpxLinearNumExpr(null, null, 0, 0, 0.0);
		expr.addTerm(_base, 1.0);
		CpxRange r = new CpxRange(null, 0.0, expr, 0.0, null);
		r.setCplexI(getCplexI());
		r._varIndex = _varIndex;
		return r;
	}

	int getGCExtractedType() throws IloException {
		return 3;
	}

	void removeVars(CplexIndex index) throws IloException {
		_base.removeVars(index);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("IloNot ");
		if (getName() != null)
			sb.append(getName());
		sb.append(" {");
		sb.append(_base);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * makeCopy always throws, and needCopy always rethrows the check it receives.
	 */
	public IloCopyable makeCopy(IloCopyManager m) throws IloException {
		throw new UnsupportedOperationException("Copies of not not supported");
	}

	public void needCopy(IloCopyManager.Check exc) throws IloCopyManager.Check {
		throw exc;
	}

	public CpxNot(CplexI cpl, IloConstraint base, String name) throws IloException {
		super(name);
		// The cast requires base to be a CpxRange; any other constraint throws ClassCastException.
		this._base = (CpxRange) base;
	}
}
