/*
 * Base for expressions with one operand _expr; each subclass supplies visiting and copying.
 * needCopy always throws the stopper it is given.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

public abstract class CpxUnaryExpr implements CpxNumExpr, Serializable {
    private static final long serialVersionUID = 2965179697406169471L;
  CpxNumExpr _expr;

  CpxUnaryExpr(CpxNumExpr expr) {
    _expr = expr;
  }

  abstract public java.lang.Object accept(CpxExprVisitor visitor) throws IloException;

  abstract public IloCopyable makeCopy(IloCopyManager mgr) throws IloException;

  public void needCopy(IloCopyManager.Check stopper) throws IloCopyManager.Check {
    throw stopper;
  }

  public CpxNumExpr getExpr() {
    return _expr;
  }
}
