/*
 * Declares a constraint that links three set variables through the engine's set-union call.
 * installGC installs the three variables, registers the constraint and keeps the returned index,
 * while uninstallGC reverses these steps and clears the index. The first constructor argument goes
 * first in the addSetVarUnion call, followed by the other two in order, and copying always throws.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetEqUnion extends CpxGC {
   static final long serialVersionUID = 114567341980567835L;
	
   CpxIntSetVar _setvar;
   CpxIntSetVar _setvar1;
   CpxIntSetVar _setvar2;
   /**
    * Engine handle for the installed constraint; it is null before installGC and after
    * uninstallGC.
    */
   CplexIndex _gcIndex;
   
   CpxIntSetEqUnion(CpxIntSetVar s, CpxIntSetVar s1, CpxIntSetVar s2, String name) 
   throws IloException {
      super(name);
      _setvar = s;
      _setvar1 = s1;
      _setvar2 = s2;
   }

   void removeVars(CplexIndex extracted) throws IloException {
   }
   
   void uninstallGC() throws IloException {
      _setvar.uninstallCon();
      _setvar1.uninstallCon();
      _setvar2.uninstallCon();
      // Uses the same type code that getGCExtractedType reports.
      getCplexI().deleteGC(_gcIndex, 20);
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      _setvar.installCon(cpx);
      _setvar1.installCon(cpx);
      _setvar2.installCon(cpx);
      _gcIndex = getCplexI().addSetVarUnion(this, _setvar._gcIndex, _setvar1._gcIndex, _setvar2._gcIndex, getName());
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      return 20;
   }

   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar constraints"+
					      "not supported");
   }
}
