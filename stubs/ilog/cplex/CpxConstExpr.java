/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloException;

import java.io.Serializable;

/**
 * A constant leaf of an expression.
 */
class CpxConstExpr implements CpxNumExpr, Serializable {
	private static final long serialVersionUID = 2408530384473457519L;

	private final double _value;

	CpxConstExpr(double value) {
		_value = value;
	}

	double getValue() {
		return _value;
	}

	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitConst(this);
	}

	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
		throw check;
	}

	public String toString() {
		return String.valueOf(_value);
	}
}
