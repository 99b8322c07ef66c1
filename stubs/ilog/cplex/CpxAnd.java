/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;

/**
 * Both of two constraints; IloCplexModeler.and builds it for a two-sided range used as a variable.
 * It has no linear range, so installing it is refused (CpxGC.makeRange).
 */
class CpxAnd extends CpxGC {
	private static final long serialVersionUID = 2890567286633213574L;

	CpxSubVar _left;
	CpxSubVar _right;

	CpxAnd(IloConstraint left, IloConstraint right, String name) throws IloException {
		super(name);
		_left = (CpxSubVar) left;
		_right = (CpxSubVar) right;
	}

	void removeVars(CplexIndex index) throws IloException {
		_left.removeVars(index);
		_right.removeVars(index);
	}

	int getGCExtractedType() throws IloException {
		return 3;
	}
}
