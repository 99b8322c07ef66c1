/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloException;

import java.io.Serializable;

/**
 * The product of two expressions.
 */
class CpxMult implements CpxNumExpr, Serializable {
	private static final long serialVersionUID = -3262795163911580787L;

	private final CpxNumExpr _left;
	private final CpxNumExpr _right;

	CpxMult(CpxNumExpr left, CpxNumExpr right) {
		_left = left;
		_right = right;
	}

	CpxNumExpr getLeft() {
		return _left;
	}

	CpxNumExpr getRight() {
		return _right;
	}

	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitMult(this);
	}

	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
		throw check;
	}
}
