/*
 * Evaluates an expression tree against an array of values indexed by variable index. Each visit
 * leaves its result in _val, and composite nodes keep the running result in locals because child
 * visits overwrite it. getValue returns the result and drops the array.
 */
package ilog.cplex;

import ilog.concert.IloException;

class EvalVisitor implements CpxExprVisitor {
  double[]  _vals;
  double    _val;

  EvalVisitor(double[] vals) {
    _vals = vals;
    _val  = 0.0;
  }

  final double getValue() {
    _vals = null;
    return _val;
  }

  public Object visitNumVar(CpxNumVar var) throws IloException {
    _val = _vals[var.getVarIndexValue()];
    return null;
  }

  public Object visitLinearExpr(CpxLinearExpr expr) throws IloException {
    _val = expr.getCpxConstant();
    CpxLinearExpr.LinIterator li = new CpxLinearExpr.LinIterator(expr);
    while(li.hasNext()) {
      _val += _vals[li.nextCpxVar().getVarIndexValue()] * li.getCpxValue();
    }
    return null;
  }

  public Object visitNegative(CpxNegative e) throws IloException {
    e.getExpr().accept(this);
    _val = -_val;
    return null;
  }

  /**
   * Visits links from first up to but not including last, then visits last on its own. If last is
   * null the loop stops at null, and an empty expression evaluates to 0.
   */
  public Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException {
    double v = 0.0;
    CpxLinkedExpr.Link l = expr.first;

    while (l != expr.last) {
      l.expr.accept(this);
      v += _val;
      l = l.next;
    }
    if (expr.last != null) {
      expr.last.expr.accept(this);
      v += _val;
    }
    _val = v;
    return null;
  }

  /**
   * The left result is saved before the right visit overwrites _val; for example 3 and 4 give 12.
   */
  public Object visitMult(CpxMult e) throws IloException {
    e.getLeft().accept(this);
    double v = _val;

    e.getRight().accept(this);
    _val = v * _val;
    return null;
  }

  /**
   * Coefficient times both variable values; for example 2 with x=3 and y=5 gives 30.
   */
  public java.lang.Object visitQTerm(CpxQTerm e) throws IloException {
      _val = e.getVal();
      _val *= _vals[e.getVar1().getVarIndexValue()];
      _val *= _vals[e.getVar2().getVarIndexValue()];
      return null;
    }

  public Object visitConst(CpxConstExpr expr) throws IloException {
    _val = expr.getValue();
    return null;
  }
}
