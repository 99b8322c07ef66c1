/*
 * Base for variables that are added to the solver on demand and counted by reference. userInstall
 * installs on the first reference, and userUninstall removes on the last, deleting the column too.
 * _duringInstall ignores calls made while one is already running, and CplexI._registerAdd is
 * raised around the work. Subclasses override the install, uninstall and removal hooks, which
 * throw here.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract class CpxSubVar extends CpxNumVar {
    private static final long serialVersionUID = -7259042735454358278L;
  private boolean _duringInstall=false;
  private int _refCnt=0;

    /**
     * Sets the count to 1, so the single userUninstall brings it to zero and takes the variable
     * out of the solver before the inherited end.
     */
    void end() throws IloException{
      if(_refCnt>0){
           _refCnt = 1;
            userUninstall(_cplexi.getModeler());
       }
        super.end();
    }


  protected CpxSubVar() throws IloException {
    super(0.0,0.0,IloNumVarType.Float,null);
  }

  protected CpxSubVar(double lb, double ub, IloNumVarType type, String name)
    throws IloException {
    super(lb,ub,type,name);
  }

  void incrementRefCnt() {
    _refCnt++;
  }

  void incrementRefCnt(int n) {
    _refCnt+=n;
  }

    /**
     * Outside a running install, each call adds one reference, and the move from 0 to 1 runs
     * installVar. The finally block lowers _registerAdd and clears the flag even when installVar
     * throws; the count stays raised in that case.
     */
    public void userInstall(IloCplexModeler mdl) throws IloException{
      if (!_duringInstall) {
	  _refCnt++;
          if (!_duringInstall && _refCnt==1){
              mdl.getCplexI()._registerAdd++;
              _duringInstall=true;
              try {
                  installVar(mdl);
              } finally {
                  mdl.getCplexI()._registerAdd--;
                  _duringInstall=false;
              }
          }
      }
  }

  void installVar(IloCplexModeler mdl) throws IloException {
    throw new IloCplex.UnknownObjectException(this);
  }


  /**
   * Mirror of userInstall: the move from 1 to 0 runs uninstallVar, deletes the column and clears
   * _varIndex. A count that is already zero goes negative without removing anything.
   */
  public void userUninstall(IloCplexModeler mdl) throws IloException {
      if (!_duringInstall) {
	  _refCnt--;
          if (!_duringInstall && _refCnt==0){
              mdl.getCplexI()._registerAdd++;
              _duringInstall=true;
              try {
                  uninstallVar(mdl);
                  getCplexI().delColumn(_varIndex);
                  _varIndex=null;
                  }
              finally {
                  mdl.getCplexI()._registerAdd--;
                  _duringInstall=false;
              }
          }
      }
  }

  void uninstallVar(IloCplexModeler mdl) throws IloException {
    throw new IloCplex.UnknownObjectException(this);
  }

  /**
   * Overridden by the sub-variables that are also constraints: the CpxGC kinds make their range,
   * and CpxGC and CpxRange tell whether they are installed as a constraint.
   */
  CpxRange makeRange(CplexI cpl) throws IloException {
    throw new IloCplex.UnknownObjectException(this);
  }

  boolean isInstalledCon() {
    return false;
  }


  void removeVars(CplexIndex v)  throws IloException {
    removeVarsFromSubVar(v);
  }


  void removeVarsFromSubVar(CplexIndex v)  throws IloException {
    throw new UnsupportedOperationException("CpxSubVar.removeVarsFromSubVar not implemented");
  }

  /**
   * Rewrites the array in place. Linear expressions drop the variable, a variable with index vi
   * becomes the constant 0, and a sub-variable recurses into its own pieces. Constants are kept,
   * and any other kind throws.
   */
  void removeVarsFromSubExpr(CpxNumExpr v[], CplexIndex vi)  throws IloException {
    for (int i = 0; i < v.length; i++) {
      if (v[i] instanceof CpxLinearExpr) {
	  ((CpxLinearExpr)v[i]).removeVars(vi);
      }
      else if (v[i] instanceof CpxNumVar) {
	if (((CpxNumVar)v[i]).getVarIndex() == vi)
	  v[i] = new CpxConstExpr(0.0);
        // A variable just replaced by a constant fails this test, so only a surviving sub-variable
        // recurses.
        if (v[i] instanceof CpxSubVar)
	  ((CpxSubVar)v[i]).removeVarsFromSubVar(vi);
      }
      else if (!(v[i] instanceof CpxConstExpr)){
	throw new IloException("removeVarsFromSubExpr Not implemented");
      }
    }
  }

  /**
   * Writes the object with a count of 0, so a copy read back starts unreferenced; the finally
   * block restores the live count.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
       int r = _refCnt;
       _refCnt = 0;
       try {
	   stream.defaultWriteObject();
       } finally {
	   _refCnt = r;
       }
   }
}
