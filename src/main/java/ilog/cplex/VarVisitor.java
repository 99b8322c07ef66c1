/*
 * Walks an expression tree and appends every variable it reaches to one shared Vector, in visit
 * order, keeping duplicates. Negations and products recurse into their subexpressions, linked
 * expressions walk their chain, and constants add nothing. getVars copies what was collected into
 * an array.
 */
package ilog.cplex;

import ilog.concert.IloException;

import java.util.Vector;

class VarVisitor implements CpxExprVisitor {
  VarVisitor() {
    _vars = new Vector();
  }
  
  public Object visitNumVar(CpxNumVar var) throws IloException{
    _vars.add(var);
    return null;
  }
  public Object visitLinearExpr(CpxLinearExpr expr) throws IloException{
    CpxLinearExpr.LinIterator iter = new CpxLinearExpr.LinIterator(expr);
    while(iter.hasNext()){
      _vars.add(iter.nextCpxVar());
    }
    return null;
  }
  public Object visitNegative(CpxNegative negative)throws IloException{
    return negative.getExpr().accept(this);
  }
  public Object visitLinkedExpr(CpxLinkedExpr expr)throws IloException{
    CpxLinkedExpr.Link crt = expr.first;
    // Stops before the last link, which is visited separately below and only when last is
    // non-null.
    while(crt != expr.last){
      crt.expr.accept(this);
      crt = crt.next;
    }
    if (expr.last != null)
      expr.last.expr.accept(this);
    return null;
  }
  public Object visitMult(CpxMult mult)throws IloException{
    mult.getLeft().accept(this);
    mult.getRight().accept(this);
    return null;
  }
  public Object visitQTerm(CpxQTerm term)throws IloException{
    // Both variables are added even when they are the same, so a squared term records it twice.
    _vars.add(term.getVar1());
    _vars.add(term.getVar2());
    return null;
  }
  public Object visitConst(CpxConstExpr expr)throws IloException{
    return null;
  }
  
  CpxNumVar[] getVars(){
    CpxNumVar[] vars = new CpxNumVar[_vars.size()];
    int i=0;
    for (int l=_vars.size(), k=0; k<l; k++)
      vars[i++] = (CpxNumVar) _vars.get(k);
    return vars;
  }
  
  Vector _vars;
}
