/*
 * Represents the arithmetic negation of one wrapped expression, and supports model copying,
 * visitor dispatch and printing.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntExpr;
import ilog.concert.IloModeler;
import ilog.concert.IloNumExpr;

public class CpxNegative extends CpxUnaryExpr {
	private static final long serialVersionUID = -754113639880051130L;

	CpxNegative(CpxNumExpr e) {
		super(e);
	}

	public IloCopyable makeCopy(IloCopyManager m) throws IloException {
		IloModeler modeler = m.getModeler();
		// Checking the operand's kind selects the integer overload of negative, so an integer
		// operand stays an integer negation in the copy instead of becoming a plain numeric one.
		if (getExpr() instanceof IloIntExpr) {
			return modeler.negative((IloIntExpr) m.getCopy(getExpr()));
		}
		return modeler.negative((IloNumExpr) m.getCopy(getExpr()));
	}

	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitNegative(this);
	}

	public String toString() {
		return new StringBuffer().append(" (-(").append(getExpr()).append("))").toString();
	}
}
