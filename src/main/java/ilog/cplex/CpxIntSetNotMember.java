/*
 * Forbids an integer element from a set variable by reusing the membership registration with an
 * indicator fixed at 0 instead of 1, so it shares type code 13 with the membership constraint.
 * installGC installs the set variable, then creates and registers the indicator before calling
 * addSetVarMember. uninstallGC undoes these steps in reverse order and clears both the indicator
 * and the handle.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

public class CpxIntSetNotMember extends CpxGC {

   private static final long serialVersionUID = 8740959426266142111L;
   
   CpxIntSetVar _setvar;
   CpxIntSet _set;
   int _element;
   /**
    * Integer indicator created by installGC and released by uninstallGC; it is null while the
    * constraint is not installed.
    */
   CpxNumVar _indvar;
   CplexIndex _gcIndex;
   
   CpxIntSetNotMember(int element, CpxIntSetVar sv, String name) 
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
      if (_set != null)
	 throw new IloException("Cannot extract this set constraint");
      _setvar.installCon(cpx);
      // indicator variable fixed to 0: the element must not be in the set
      _indvar = new CpxNumVar(null,0,0,IloNumVarType.Int,null);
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
