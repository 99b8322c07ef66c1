/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import ilog.concert.IloException;

/**
 * Reads a product as the single term val * var1 * var2, where var2 or both variables may be
 * missing. CpxQextractor tries it first and expands the product itself when a visit answers null,
 * as it does for every sum.
 */
class CpxQTermExtractor implements CpxExprVisitor {
	private double _val;
	private CpxNumVar _var1;
	private CpxNumVar _var2;

	CpxQTermExtractor() {
		clear();
	}

	void clear() {
		_val = 1.0;
		_var1 = null;
		_var2 = null;
	}

	/**
	 * Adds the term read: a constant or one variable to linear, two variables to quad.
	 */
	void install(CpxLinearExpr linear, CpxQExpr quad) throws IloException {
		if (_var2 != null)
			quad.addCoef(_var1, _var2, _val);
		else if (_var1 != null)
			linear.addCoef(_var1, _val);
		else
			linear._const += _val;
	}

	public Object visitNumVar(CpxNumVar var) {
		if (_var1 == null)
			_var1 = var;
		else if (_var2 == null)
			_var2 = var;
		else
			return null;
		return this;
	}

	public Object visitConst(CpxConstExpr expr) {
		_val *= expr.getValue();
		return this;
	}

	public Object visitNegative(CpxNegative expr) throws IloException {
		_val = -_val;
		return expr.getExpr().accept(this);
	}

	public Object visitMult(CpxMult expr) throws IloException {
		return expr.getLeft().accept(this) == null ? null : expr.getRight().accept(this);
	}

	public Object visitQTerm(CpxQTerm expr) {
		if (_var1 != null)
			return null;
		_val *= expr.getVal();
		_var1 = expr.getVar1();
		_var2 = expr.getVar2();
		return this;
	}

	public Object visitLinearExpr(CpxLinearExpr expr) {
		return null;
	}

	public Object visitLinkedExpr(CpxLinkedExpr expr) {
		return null;
	}
}
