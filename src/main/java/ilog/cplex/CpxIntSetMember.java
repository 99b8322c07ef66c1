/*
 * Requires an integer element to belong to a set variable by registering a membership constraint
 * whose indicator is an integer variable fixed at 1. installGC installs the set variable, creates
 * and registers the indicator, then passes its index, the set variable's index and the element to
 * addSetVarMember. uninstallGC releases them in reverse order: the indicator, then the set
 * variable, then the constraint handle.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

public class CpxIntSetMember extends CpxGC {
   private static final long serialVersionUID = -8777105439923552716L;
   CpxIntSetVar _setvar;
   CpxIntSet _set;
   int _element;
   CpxNumVar _indvar;
   CplexIndex _gcIndex;
   
   CpxIntSetMember(int element, CpxIntSetVar sv, String name) 
   throws IloException {
      super(name);
      _element = element;
      _setvar = sv;
      _set = null;
   }

   void removeVars(CplexIndex extracted) throws IloException {
   }
   
   void uninstallGC() throws IloException {
      getCplexI().unUseVar(_indvar);
      _indvar = null;
      _setvar.uninstallCon();
      getCplexI().deleteGC(_gcIndex, 13);
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      // _set starts null from the constructor; any non-null value makes extraction fail before
      // anything is installed.
      if (_set != null)
	 throw new IloException("Cannot extract this set constraint");
      _setvar.installCon(cpx);
      // indicator variable fixed to 1: the element must be in the set
      _indvar = new CpxNumVar(null,1,1,IloNumVarType.Int,null);
      cpx.useVar(_indvar,true);
      _gcIndex = getCplexI().addSetVarMember(this, _indvar.getVarIndex(), _setvar._gcIndex, _element, getName());
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      return 13;
   }
   
   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar constraints" +
					      "not supported");
   }
}
