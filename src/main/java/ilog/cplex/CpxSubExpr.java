/*
 * An auxiliary variable that stands for the expression _base. Installing it builds the constraint
 * this == base, installs that range and keeps the range's index in _eqIndex. Uninstalling looks
 * the range up by that index. Removing a variable rewrites the base.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

public class CpxSubExpr extends CpxSubVar {
    private static final long serialVersionUID = -9153712960488892761L;
  private CpxNumExpr _base;
  CplexIndex         _eqIndex;

  protected CpxSubExpr(IloNumExpr base, String name) throws IloException {
        // Unbounded float, so only the equality ties the variable's value.
        super(-Double.MAX_VALUE,Double.MAX_VALUE,IloNumVarType.Float,name);
        _base = (CpxNumExpr)base;
    }

  void removeVarsFromSubVar(CplexIndex v)  throws IloException {
    // A one-element array lets the helper replace the base, for example with a zero constant.
    CpxNumExpr tmp[] = new CpxNumExpr[1];
    tmp[0] = _base;
    removeVarsFromSubExpr(tmp,v);
    _base = tmp[0];
  }

  void installVar(IloCplexModeler mdl) throws IloException {
    CpxRange r = (CpxRange)mdl.eq(this,_base);

    r.installCon(getCplexI());
    _eqIndex = r.getIndex();
  }

  void uninstallVar(IloCplexModeler mdl) throws IloException {
    getCplexI().getRange(_eqIndex.getValue()).uninstallCon();
  }

  public Object accept(CpxExprVisitor visitor) throws IloException {
    return visitor.visitNumVar(this);
  }

}
