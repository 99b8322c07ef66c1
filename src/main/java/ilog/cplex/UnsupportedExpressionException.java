/*
 * Error code -5 exception that keeps the unsupported expression, which getExpr returns.
 */
package ilog.cplex;

import ilog.concert.IloNumExpr;

public class UnsupportedExpressionException extends CpxException {
    private static final long serialVersionUID = 1338419795781752006L;
  IloNumExpr _expr;

  public UnsupportedExpressionException(IloNumExpr expr) {
    super(-5, "CPLEX Error: Unsupported expression");
    _expr = expr;
  }

  public IloNumExpr getExpr() {
    return _expr;
  }
}
